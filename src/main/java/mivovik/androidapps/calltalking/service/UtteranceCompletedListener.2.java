package mivovik.androidapps.calltalking.service;

import android.speech.tts.TextToSpeech;

/**
 * Exits the service once the final ("Done") utterance is completed.
 */

class UtteranceCompletedListener implements
		TextToSpeech.OnUtteranceCompletedListener {
	final CallAnnoucerSMSSer service;

	UtteranceCompletedListener(CallAnnoucerSMSSer ser) {
		this.service = ser;
	}

	/**
	 * Any other utterance id is ignored, so only the final queued utterance clears annoucer_sms
	 * and stops the service.
	 */
	@Override
	public void onUtteranceCompleted(String utteranceId) {
		// we are done just release everything here
		if(utteranceId!= null && utteranceId.equals("Done")){
			if (service.mSharePref != null) {
				service.mSharePref.saveSettingsBoolean("annoucer_sms", false);
			} // if (service.mSharePref != null)

			// exit the service
			service.exitSer();
		} // if (utteranceId.equals("Done"))
	}
}// class UtteranceCompletedListener
