package mivovik.androidapps.calltalking.service;

import android.speech.tts.TextToSpeech;

/**
 * Legacy completion callback: stops the service after the last repeat,
 * otherwise queues the next one.
 */
@SuppressWarnings("deprecation")
class UtteranceCompletedListener implements TextToSpeech.OnUtteranceCompletedListener {
    final BatteryService batteryService;

    UtteranceCompletedListener(BatteryService batteryService) {
        this.batteryService = batteryService;
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        // Stops once mRepeatCount equals mRepeatNo. Any other count queues another SPEAK_MSG after
        // 500 ms, and mHandlerSpeak checks the count again.
        if (batteryService.mRepeatCount == batteryService.mRepeatNo) {
            batteryService.stopSelfSer();
        } else {
            batteryService.mHandlerSpeak.sendEmptyMessageDelayed(BatteryService.SPEAK_MSG,
                    500);
        }
    }
}
