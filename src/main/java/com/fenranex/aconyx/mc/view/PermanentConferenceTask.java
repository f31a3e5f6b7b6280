/*
 * Asks the controller for the user's permanent conference off the main thread and handles the
 * reply on the main thread. A network failure becomes a MyMeeting whose status is "Error: "
 * followed by the error code's value. onPostExecute then shows a connection toast for null,
 * creates a new conference on "Invalid key", shows and maybe saves any other status, and saves a
 * reply that has no status.
 */
package com.fenranex.aconyx.mc.view;

import android.os.AsyncTask;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.mmc.MyMeeting;
import com.fenranex.aconyx.mcf.network.NetworkException;

public class PermanentConferenceTask extends AsyncTask<Void, Void, MyMeeting> {

    /**
     * This holds the latest outcome and is also what doInBackground returns.
     */
    private MyMeeting result;

    public PermanentConferenceTask() {
    }

    @Override
    protected MyMeeting doInBackground(Void... voids) {
        try {
            result = MCController.getInstance().permanentConference();
        } catch (NetworkException e) {
            result = new MyMeeting();
            // The "Error: " prefix is the marker onPostExecute checks so that failures are shown
            // but never saved.
            result.setResponseStatus("Error: " + e.getNwErrorCode().getValue());
            LogAdapter.error(PermanentConferenceTask.class.getSimpleName(), e.getNwErrorCode().getValue());
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(MyMeeting myMeeting) {
        super.onPostExecute(myMeeting);
        // The result is null only when the controller itself returns null, because a network
        // failure still produces an object.
        if(myMeeting == null) {
            Toast.makeText(MobileCare.app,
                    MobileCare.app.getString(R.string.server_connection_error) + ". "
                    + MobileCare.app.getString(R.string.internet_down_msg),
                    Toast.LENGTH_LONG).show();
        }
        else if(myMeeting.getResponseStatus() != null) {
            // An "Invalid key" status asks for a new permanent conference. Any other status is
            // shown to the user, and saved unless it is an "Error: " status.
            if(myMeeting.getResponseStatus().startsWith("Invalid key"))
                MCController.getInstance().createPermanentConference();
            else {
                Toast.makeText(MobileCare.app, myMeeting.getResponseStatus(), Toast.LENGTH_LONG).show();
                if(!myMeeting.getResponseStatus().startsWith("Error: "))
                    MCController.getInstance().savePCRdetails(myMeeting);
            }
        }
        else
            MCController.getInstance().savePCRdetails(myMeeting);
    }
}
