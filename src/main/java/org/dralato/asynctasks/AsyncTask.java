package org.dralato.asynctasks;

/**
 * The app's own AsyncTask type, used by the icon loader and the background loaders; the platform
 * task does the work (executeOnExecutor, SERIAL_EXECUTOR).
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
