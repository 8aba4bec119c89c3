/*
 * Starts a parameterless AsyncTask, using the shared thread-pool executor on Honeycomb and later
 * and plain execute on older platforms.
 */
package au.com.torrevo.comment;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

public class AsyncTaskUtils
{
	public static void runTask(AsyncTask<Void, ?, ?> task)
	{
		if (Utils.hasHoneycomb())
		{
			// From Honeycomb on, plain execute runs tasks one at a time, so the pool is what lets
			// requests overlap.
			runTaskApiLevel11(task);
		}
		else
		{
			runTaskBelowApiLevel11(task);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void runTaskApiLevel11(AsyncTask<Void, ?, ?> task)
	{
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}
	
	private static void runTaskBelowApiLevel11(AsyncTask<Void, ?, ?> task)
	{
		task.execute((Void[]) null);
	}
}
