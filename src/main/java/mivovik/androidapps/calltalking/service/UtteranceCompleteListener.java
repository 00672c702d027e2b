/*
 * Repeats or ends an InternetConnectedService announcement after each finished utterance: it stops
 * the service once mRepeatCount equals mRepeatNo, and otherwise posts SPEAK_MSG to mHandlerSpeak
 * after 500 ms.
 */
package mivovik.androidapps.calltalking.service;

import android.speech.tts.TextToSpeech;

class UtteranceCompleteListener implements
		TextToSpeech.OnUtteranceCompletedListener {

	final InternetConnectedService	service;

	UtteranceCompleteListener(
			InternetConnectedService service) {
		super();
		this.service = service;
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {

		if (service.mRepeatCount == service.mRepeatNo) {
			service.stopSelfSer();
		} else {
			service.mHandlerSpeak.sendEmptyMessageDelayed(
					InternetConnectedService.SPEAK_MSG,
					500);
		}
	}

}
