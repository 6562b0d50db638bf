/*
 * Handles the unrecoverable-error dialog's button. Whichever button is pressed, it restarts the
 * app through AppRestarter with the context captured at construction, and it logs any failure
 * under CommonUtil's tag.
 */
package app.intent;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import app.util.AppRestarter;

class ErrorDialogClickListener
        implements DialogInterface.OnClickListener
{
    final Context context;

    ErrorDialogClickListener(Context context)
    {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            AppRestarter.restart(context, true);
        } catch (Exception e)
        {
            Log.e(app.intent.CommonUtil.TAG, e.getMessage(), e);
        }
    }
}
