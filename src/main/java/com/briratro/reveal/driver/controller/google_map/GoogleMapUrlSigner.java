/*
 * Builds a Street View image request URL for a given size and coordinate, has it signed by a
 * web-service client on a background task, and posts the outcome on the app event bus as a
 * GoogleMapUrlEvent. runSigner stores the unsigned URL on the client and starts the task. The
 * task's result handler posts the signed URL, or null on any failure. The owner calls onDestroy to
 * cancel the pending task, so that a result arriving after cancellation is not posted.
 */
package com.briratro.reveal.driver.controller.google_map;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.api_client.ClientResult;
import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.api_client.google_map.SignGoogleMapUrlClientRetrofit;
import com.briratro.reveal.driver.controller.ControllerFragment;
import com.briratro.reveal.driver.data.network.responses.SignGoogleMapUrlResponse;
import com.briratro.reveal.driver.eventbus.map.GoogleMapUrlEvent;
import com.briratro.reveal.driver.util.cache.AsyncTask;

public class GoogleMapUrlSigner {

   private SignGoogleMapUrlClientRetrofit signGoogleMapUrlClient;
   /**
    * Only the most recently started task is held, so onDestroy cancels that one alone.
    */
   private UrlSignerAsyncTask urlSignerAsyncTask;

   public GoogleMapUrlSigner(ControllerFragment fragment) {
      signGoogleMapUrlClient = SignGoogleMapUrlClientRetrofit.getInstance(fragment.getActivity());
   }

   public void onDestroy() {
      cancelTasks();
   }

   private void cancelTasks() {
      if (urlSignerAsyncTask != null) {
         urlSignerAsyncTask.cancel(true);
      }
   }

   /**
    * Start the signing process.
    */
   public void runSigner(int imageWidth, int imageHeight, double latitude, double longitude) {
      // Example: width 640, height 480, latitude 51.5 and longitude -0.12 give
      // size=640x480&location=51.5,-0.12&heading=0&pitch=0 after the fixed prefix.
      String url = new StringBuilder("https://maps.googleapis.com/maps/api/streetview?size=")
            .append(imageWidth).append("x").append(imageHeight)
            .append("&location=").append(latitude).append(",").append(longitude)
            .append("&heading=0&pitch=0")
            .toString();

      // The URL is set on the client object itself rather than passed through the task, so the
      // client carries it into the background call.
      signGoogleMapUrlClient.setGoogleMapUrl(url);
      urlSignerAsyncTask = new UrlSignerAsyncTask();
      urlSignerAsyncTask.execute(signGoogleMapUrlClient);
   }

   private class UrlSignerAsyncTask extends AsyncTask<SignGoogleMapUrlClientRetrofit, Void, RetrofitWebServiceClient.Response<SignGoogleMapUrlResponse>> {


      @Override
      protected RetrofitWebServiceClient.Response<SignGoogleMapUrlResponse> doInBackground(SignGoogleMapUrlClientRetrofit... clients) {
         if (clients.length == 0) {
            return null;
         }
         SignGoogleMapUrlClientRetrofit client = clients[0];
         return client.run();
      }

      @Override
      protected void onPostExecute(RetrofitWebServiceClient.Response<SignGoogleMapUrlResponse> response) {
         super.onPostExecute(response);
         if (isCancelled()) {
            return;
         }

         // A null response, any non-SUCCESS result and an empty body all lead to the same null-URL
         // event, so listeners cannot tell these cases apart.
         if (response == null || response.getResult() != ClientResult.SUCCESS || response.getResponseObject() == null ) {
            // send a null url on failure
            DriverApp.appEventBus.post(new GoogleMapUrlEvent(null));
            return;

         }

         SignGoogleMapUrlResponse responseObject = response.getResponseObject();
         DriverApp.appEventBus.post(new GoogleMapUrlEvent(responseObject.getUrl()));
      }
   }
}
