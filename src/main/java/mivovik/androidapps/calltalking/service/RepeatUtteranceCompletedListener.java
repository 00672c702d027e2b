package mivovik.androidapps.calltalking.service;

import android.speech.tts.TextToSpeech;

class RepeatUtteranceCompletedListener implements
		TextToSpeech.OnUtteranceCompletedListener {

	final BatteryStepChargeService service;

	RepeatUtteranceCompletedListener(BatteryStepChargeService stepChargeService) {
		service = stepChargeService;
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {

		// SPEAK_MSG repeats every 500 ms until mRepeatCount passes mRepeatNo, the
		// same as the sayHello listener.
		if (service.mRepeatCount > service.mRepeatNo) {
			service.mHandlerSpeak.removeMessages(BatteryStepChargeService.SPEAK_MSG);
		} else {

			service.mHandlerSpeak.sendEmptyMessageDelayed(BatteryStepChargeService.SPEAK_MSG, 500);

		}

	}

}
