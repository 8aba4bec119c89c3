package au.com.raltalin.cyclingcentral.util;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a request object into a URL query string: every public, non-static field of the
 * object's class and its superclasses (superclass fields first) becomes "name=value&", the value
 * URL-encoded as UTF-8. The string always ends with "&" (CyclingService cuts it where needed).
 * Fields whose value is null are left out, so the server sees them as absent rather than as the
 * text "null".
 *
 * @param <T> the request type
 * @param <S> a field type that is written as its own fields (see the two-argument form)
 */
public class URLMapper<T, S> {

	public String writeValueAsString(T obj) {
		return writeValueAsString(obj, null);
	}

	/**
	 * As {@link #writeValueAsString(Object)}, but a field whose type is nested is replaced by
	 * that field's own public fields, unprefixed (e.g. address=...&latitude=...&longtitude=...&).
	 */
	public String writeValueAsString(T obj, Class<S> nested) {
		StringBuilder sb = new StringBuilder();
		append(sb, obj, nested);
		return sb.toString();
	}

	private static void append(StringBuilder sb, Object obj, Class<?> nested) {
		if (obj == null) {
			return;
		}
		// Superclass fields come first. Within one class, getDeclaredFields has no guaranteed
		// order, so the order of parameters may vary.
		for (Field field : publicFields(obj.getClass())) {
			Object value;
			try {
				value = field.get(obj);
			} catch (IllegalAccessException e) {
				continue;
			}
			if (value == null) {
				continue;
			}
			// Only an exact type match is expanded. A subclass of nested is written as its
			// String.valueOf text.
			if (nested != null && field.getType() == nested) {
				// Expansion is one level deep: the nested object's own fields are written as text.
				// A null nested value is skipped above, together with all its fields.
				append(sb, value, null);
				continue;
			}
			try {
				// The value is written through toString. For example, a List becomes "[a, b]"
				// encoded as %5Ba%2C+b%5D, with spaces turned into "+".
				sb.append(field.getName()).append('=')
						.append(URLEncoder.encode(String.valueOf(value), "UTF-8")).append('&');
			} catch (UnsupportedEncodingException e) {
				// Every Java platform must support UTF-8, so this is not expected to be reached.
				throw new IllegalStateException(e);
			}
		}
	}

	private static List<Field> publicFields(Class<?> cls) {
		List<Field> fields = new ArrayList<Field>();
		// The recursion stops at Object, and at a null superclass, which interfaces and primitives
		// have.
		if (cls == null || cls == Object.class) {
			return fields;
		}
		fields.addAll(publicFields(cls.getSuperclass()));
		for (Field field : cls.getDeclaredFields()) {
			int mod = field.getModifiers();
			if (Modifier.isPublic(mod) && !Modifier.isStatic(mod)) {
				fields.add(field);
			}
		}
		return fields;
	}
}
