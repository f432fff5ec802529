/*
 * Reads an ad unit id from a remote text resource on a background thread, then on the UI thread
 * builds an interstitial ad with that id, loads it and shows it once it has loaded. If any step of
 * the fetch throws, a toast is shown and the same load-and-show flow runs with a fixed fallback
 * id. Both paths post their ad work to the given Activity's UI thread, so that Activity should
 * still be alive when the fetch finishes.
 */
package ru.cydeza.datamosh;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Ads {

   public static void makeAd(Activity context)
    {
        // The HTTP read runs on its own thread because Android rejects network I/O on the main
        // thread with NetworkOnMainThreadException.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("https://vendor.example/datamosh.txt");
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("GET");
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuffer content = new StringBuffer();
                    // Lines are joined with no separator, so a body of "abc\n" yields "abc": only
                    // line breaks are dropped, and other whitespace is kept in the id.
                    while ((inputLine = in.readLine()) != null) {
                        content.append(inputLine);
                    }
                    in.close();
                    String adid = content.toString();

                    Log.d("ADS", "CURRADID: " + adid);

                    // The ad object and its listener are created on the UI thread; the network
                    // thread only supplies the id string.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            InterstitialAd interstitialAd = new InterstitialAd(context);
                            interstitialAd.setAdUnitId(adid);
                            AdRequest adRequest = new AdRequest.Builder().build();
                            interstitialAd.loadAd(adRequest);

                            // The listener is attached after loadAd, and show() is called only
                            // from onAdLoaded, so an ad that fails to load is never shown.
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    interstitialAd.show();
                                }
                            });
                        }
                    });
                } catch (Exception e)
                {
                    // Any failure lands here, including a malformed URL, a connect or read error,
                    // or getInputStream throwing on an HTTP error status.
                    e.printStackTrace();

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context,"Can't load ad properly!", Toast.LENGTH_LONG).show();
                            InterstitialAd interstitialAd = new InterstitialAd(context);
                            // A fixed ad unit id is used when the remote id could not be read.
                            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                            AdRequest adRequest = new AdRequest.Builder().build();
                            interstitialAd.loadAd(adRequest);

                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    interstitialAd.show();
                                }

                            });
                        }
                    });
                }
            }
        }).start();

    }
}
