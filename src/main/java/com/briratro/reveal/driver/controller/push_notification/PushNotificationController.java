/*
 * Registers the device for push notifications by running a registration client on a background
 * task. It also exposes the client's re-registration check, so callers can decide whether to call
 * registerForPush. The task has no result handler, so this class neither reads nor reports the
 * registration response. onDestroy cancels only the most recently started task.
 */
package com.briratro.reveal.driver.controller.push_notification;

import com.briratro.reveal.driver.api_client.RetrofitWebServiceClient;
import com.briratro.reveal.driver.api_client.pushnotification.RegisterPushNotificationClientRetrofit;
import com.briratro.reveal.driver.controller.ControllerFragment;
import com.briratro.reveal.driver.data.network.responses.PushNotificationRegisterResponse;
import com.briratro.reveal.driver.util.cache.AsyncTask;

public class PushNotificationController {

   private RegisterPushNotificationClientRetrofit registerPushNotificationClient;
   private PushNotificationAsyncTask pushNotificationAsyncTask;

   public PushNotificationController(ControllerFragment fragment) {
      registerPushNotificationClient = new RegisterPushNotificationClientRetrofit(fragment.getDevice(), fragment.getActivity());
   }

   public void onDestroy() {
      cancelTasks();
   }

   private void cancelTasks() {
      if (pushNotificationAsyncTask != null) {
         pushNotificationAsyncTask.cancel(true);
      }
   }

   /**
    * The answer comes entirely from the client built in the constructor.
    */
   public boolean shouldReRegister() {
      return registerPushNotificationClient.shouldReRegister();
   }

   public void registerForPush() {
      // Each call replaces the stored task, so an earlier task can no longer be cancelled through
      // onDestroy.
      pushNotificationAsyncTask = new PushNotificationAsyncTask();
      pushNotificationAsyncTask.execute(registerPushNotificationClient);
   }

   private class PushNotificationAsyncTask extends AsyncTask<RegisterPushNotificationClientRetrofit, Void, RetrofitWebServiceClient.Response<PushNotificationRegisterResponse>> {

      @Override
      protected RetrofitWebServiceClient.Response<PushNotificationRegisterResponse> doInBackground(RegisterPushNotificationClientRetrofit... clients) {
         // An execute call with no client gives a null result instead of an index error.
         if (clients.length == 0) {
            return null;
         }

         RegisterPushNotificationClientRetrofit client = clients[0];
         return client.run();
      }
   }

}
