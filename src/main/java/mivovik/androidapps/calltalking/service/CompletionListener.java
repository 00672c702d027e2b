/*
 * Handles the text-to-speech completion callback for an announcement service: it stops the service
 * once its repeat count equals its repeat target, and otherwise posts another SPEAK_MSG to the
 * service's speak handler after 500 ms.
 */
package mivovik.androidapps.calltalking.service;

import android.speech.tts.TextToSpeech;

class CompletionListener implements
        TextToSpeech.OnUtteranceCompletedListener {
    final TimeAnnouncementService service;

    CompletionListener(TimeAnnouncementService timeAnnouncementService) {
        service = timeAnnouncementService;
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        if (service.mRepeatCount == service.mRepeatNo) {
            service.stopSelfSer();
        } else {
            service.mHandlerSpeak.sendEmptyMessageDelayed(
                    TimeAnnouncementService.SPEAK_MSG, 500);
        }
    }
}
