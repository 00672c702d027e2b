package mivovik.androidapps.calltalking.service;

import android.speech.tts.TextToSpeech;

/**
 * Legacy completion callback for two services. For BatteryService it stops the service after the
 * last repeat, otherwise queues the next one. For CallAnnoucerSMSSer it exits the service once the
 * final ("Done") utterance is completed. Exactly one of the two fields is set, by the constructor
 * used.
 */
@SuppressWarnings("deprecation")
class UtteranceCompletedListener implements TextToSpeech.OnUtteranceCompletedListener {
    final BatteryService batteryService;
    final CallAnnoucerSMSSer service;

    UtteranceCompletedListener(BatteryService batteryService) {
        this.batteryService = batteryService;
        this.service = null;
    }

    UtteranceCompletedListener(CallAnnoucerSMSSer ser) {
        this.batteryService = null;
        this.service = ser;
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        if (batteryService != null) {
            // Stops once mRepeatCount equals mRepeatNo. Any other count queues another SPEAK_MSG
            // after 500 ms, and mHandlerSpeak checks the count again.
            if (batteryService.mRepeatCount == batteryService.mRepeatNo) {
                batteryService.stopSelfSer();
            } else {
                batteryService.mHandlerSpeak.sendEmptyMessageDelayed(BatteryService.SPEAK_MSG,
                        500);
            }
        } else if (service != null) {
            // Any other utterance id is ignored, so only the final queued utterance clears
            // annoucer_sms and stops the service.
            // we are done just release everything here
            if (utteranceId != null && utteranceId.equals("Done")) {
                if (service.mSharePref != null) {
                    service.mSharePref.saveSettingsBoolean("annoucer_sms", false);
                } // if (service.mSharePref != null)

                // exit the service
                service.exitSer();
            } // if (utteranceId.equals("Done"))
        }
    }
}// class UtteranceCompletedListener
