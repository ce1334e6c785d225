package dev.rico.smsmail

/**
 * [exportDiagJob] 内取报告文本。
 */
internal fun MainActivity.buildExportReport(): String = DiagReport.build(applicationContext)
