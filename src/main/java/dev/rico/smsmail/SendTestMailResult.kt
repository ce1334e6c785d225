package dev.rico.smsmail

/** One test email to the configured recipients. */
suspend fun sendTestMailResult(recipients: String, activity: MainActivity): Result<String> = runCatching {
    MailSender.send(
        recipients,
        activity.getString(R.string.test_subject),
        activity.getString(R.string.test_body),
    )
}
