/*
 * Separates how requests are sent from how they are built. CyclingService accepts any
 * WebserviceRequester, and CyclingServiceRequest is a stateless implementation that hands each
 * call to CyclingserviceUtils, passing "GET" as the method for reads and the body string for
 * posts. Another implementation can be supplied to change the transport.
 */
package au.com.raltalin.cyclingcentral.services;

/**
 * @Description Utility class to generate single HTTP request object for
 *              cycling central server calls.
 * 
 * 
 */
public class WebService {

	public interface WebserviceRequester {
		
		public void getRequest(String urlStr,
				CyclingserviceUtils.ServiceRespondListener listener);
		
		public void postRequest(String urlStr, String input,
				CyclingserviceUtils.ServiceRespondListener mRespondListener);
	}

	public static class CyclingServiceRequest implements WebserviceRequester {
		
		
		public CyclingServiceRequest() {
		}
		@Override
		public void getRequest(String urlStr,
				CyclingserviceUtils.ServiceRespondListener mRespondListener) {
			CyclingserviceUtils.getRequest(urlStr, "GET", mRespondListener);

		}

		@Override
		public void postRequest(String urlStr, String input,
				CyclingserviceUtils.ServiceRespondListener mRespondListener) {
			CyclingserviceUtils.postRequest(urlStr, input, mRespondListener);
		}

	}

}
