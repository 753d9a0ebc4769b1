package com.pelvalia.player;

import android.os.AsyncTask;

import com.pelvalia.data.Action;
import com.pelvalia.data.ActionUtils;
import com.pelvalia.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

class VCardDownloadTask extends AsyncTask<Action, Void, String> {
  private Action action;
  final FragmentActionExecutor owner;
  
  
  VCardDownloadTask(FragmentActionExecutor owner) {
    this.owner = owner;
  }

  /*
   * (non-Javadoc)
   * @see android.os.AsyncTask#doInBackground(Params[])
   */
  @Override
  protected String doInBackground(Action... params) {
    // Only the first action is used; it is kept so onVcardDownloaded can reuse its content type.
    action = params[0];
    InputStream in;
    try {
      in = new URL(action.getUrl()).openStream();
      File cacheFile = File.createTempFile("action", "vcard", owner.fragment.getActivity()
          .getExternalFilesDir(null));
      FileOutputStream out = new FileOutputStream(cacheFile);
      IoUtils.copy(in, out);
      out.close();
      in.close();
      return "file://" + cacheFile.getAbsolutePath();
    } catch (IOException e) {
      return null;
    }
  }

  protected void onVcardDownloaded(String localFileUrl) {
    if (localFileUrl != null) {
      Action contentAction = ActionUtils.create(action.getContentType(), localFileUrl);
      owner.handleVcard(contentAction);
    }
  }

  @Override
  protected void onPostExecute(String result) {
    onVcardDownloaded(result);
  }
}
