/*
 * Announces a payment aloud. Each start request carries a pay type text and a price text, which
 * are joined into one sentence and handed to a background task. The task builds a Baidu
 * text-to-speech request from a stored token, the stored broadcast volume and the device ID, then
 * downloads the reply as an MP3 into the external Download folder. Back on the main thread the
 * file is played through one static MediaPlayer, which deletes it once playback completes. Nothing
 * can bind to the service, so it is driven only by start intents.
 */
package vip.xxpay.wxface.Service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import vip.xxpay.wxface.Util.DeviceInfo;
import vip.xxpay.wxface.Util.SPUtils;

/**
 * Started-only service: every start command that carries an intent triggers one download-and-play
 * cycle.
 */
public class MyIntentService extends Service {

    /**
     * Refilled from DeviceInfo on each download and sent as the cuid parameter, so that requests
     * are tied to this device.
     */
    private String deviceID;
    private SoundPool mSoundPoll;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    private int broadcastPower;
    private boolean isRunning;
    private static MediaPlayer mediaPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        broadcastPower=SPUtils.getData(this,"BroadcastPower",5);
        // A sticky restart brings no intent and nothing to announce.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String payTypeText = intent.getStringExtra("payTypeText");
        String priceText = intent.getStringExtra("priceText");
         // The two texts are joined with no separator, so the pay type is spoken directly before
         // the price. The download runs on a worker thread because Android refuses network access
         // on the main thread.
         new MyAsyncTask().execute(payTypeText+priceText);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * doInBackground runs on a worker thread. Its File result, which may be null, reaches
     * onPostExecute on the main thread, where playback starts.
     */
    public class MyAsyncTask extends AsyncTask<String, Void, File> {


        @Override
        protected File doInBackground(String... strings) {
            Log.d("AsyTask", "doInBackground");
            return getBaiduAudioFile(strings[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("AsyTask", "onPreExecute");
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            playAudioFlie(file);
            Log.d("AsyTask", "onPostExecute");
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            Log.d("AsyTask", "onProgressUpdate");
        }
    }


    private File getBaiduAudioFile(String mStrTTS) {
        // A stored value of "0" counts as no token. In that case nothing is requested and the
        // caller gets null, which playback then ignores.
        String token = SPUtils.getData(this, "baiduToken", "0");
        // The settings screen's broadcast volume bar writes this key; its value becomes the vol
        // parameter, and it is 5 when never set.
        int power = SPUtils.getData(this, "BroadcastPower", 5);
        //设备号作为用户的标识
        deviceID = DeviceInfo.getDeviceID(this);
        if (token.equals("0")) {
            return null;
        } else {
            // Each value is URL-encoded so that Chinese text and symbols in the sentence survive
            // as query parameters.
            String url = "https://tsn.baidu.com/text2audio?tex=" + encodeParam(mStrTTS) + "&tok=" + encodeParam(token) + "&cuid=" + encodeParam(deviceID) + "&lan=zh&ctp=1&spd=4&pit=5&vol=" + power + "&per=0&aue=3";

            return downloadFile(url, "");
        }

    }

    /**
     * The JVM always supports UTF-8, so the checked exception cannot occur in practice and is
     * rethrown unchecked.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void playAudioFlie(File audioFile) {


        // The file is null when no token is stored, the server did not answer 200, or the download
        // failed; in each of these cases nothing plays.
        if (audioFile != null && audioFile.exists()) {
            // The player is static, so one instance is shared across service instances and reused
            // between announcements; a reset returns it to idle even while the last one still plays.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.reset();

            // A file that can't be read or played is not started.
            try {
                mediaPlayer.setDataSource(audioFile.getPath());
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            try {
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }


            mediaPlayer.start();
            // Resetting on completion returns the player to its idle state; the played file is
            // removed.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    mediaPlayer.reset();
                    audioFile.delete();
                }
            });


        }
    }


    /**
     * 下载文件到本地
     *
     * @param httpUrl String
     */

    public File downloadFile(String httpUrl, String fileUrl) {
        // Returns the written file only when the server answers HTTP 200 and the whole body was
        // copied. Any other status, a malformed URL or an I/O error gives null.
        File tmpFile = null;
        URL url = null;
        HttpURLConnection httpURLConnection = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        try {
            url = new URL(httpUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.connect();
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                int fileLength = httpURLConnection.getContentLength();
                System.out.println("file length---->" + fileLength);
                bis = new BufferedInputStream(httpURLConnection.getInputStream());
                // A random UUID file name keeps overlapping announcements from writing to the same
                // file.
                String audioPath = Environment.getExternalStorageDirectory() + "/" + "Download/" + UUID.randomUUID() + ".mp3";
                tmpFile = new File(audioPath);
                if (!tmpFile.getParentFile().exists()) {
                    tmpFile.getParentFile().mkdirs();
                }
                fos = new FileOutputStream(tmpFile);
                // Copies in 1 KB chunks until read returns -1 at end of stream; the printed
                // content length does not limit the copy.
                byte[] buf = new byte[1024];
                int size = 0;
                while ((size = bis.read(buf)) != -1) {
                    fos.write(buf, 0, size);
                }
                System.out.println(tmpFile.getAbsolutePath() + "--下载成功");
                bis.close();
                fos.close();
            }
        } catch (MalformedURLException e) {

            e.printStackTrace();
        } catch (IOException e) {
            // A download broken off midway is not kept or played.
            if (tmpFile != null) {
                tmpFile.delete();
                tmpFile = null;
            }
            e.printStackTrace();
        } finally {
            // Runs on every path and closes whatever was opened. Closing the streams again after
            // the success path has no further effect.
            try {
                if (bis != null) {
                    bis.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return tmpFile;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }
}
