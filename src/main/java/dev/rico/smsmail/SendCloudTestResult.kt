package dev.rico.smsmail

/** Send a single test event through the current cloud link. */
suspend fun sendCloudTestResult(activity: MainActivity): Result<Int> = runCatching {
    CloudSender.send(
        activity.settings.cloudServer,
        activity.settings.cloudKey,
        "MirrorSMS",
        activity.getString(R.string.cloud_test_body),
        System.currentTimeMillis(),
        null,
        null,
    )
}
