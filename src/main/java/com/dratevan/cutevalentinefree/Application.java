package com.dratevan.cutevalentinefree;

import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

/**
 * The class body is empty, so this ACRA annotation is all it adds to com.dratevan.base.Application.
 * The ReportField list includes device and installation identifiers and secure settings along with
 * the stack trace.
 */
@ReportsCrashes (
		socketTimeout = 10000,
		logcatFilterByPid = true,
		customReportContent = {
        ReportField.REPORT_ID,
        ReportField.APP_VERSION_CODE,
				ReportField.APP_VERSION_NAME,
				ReportField.PACKAGE_NAME,
				ReportField.PHONE_MODEL,
				ReportField.PRODUCT,
				ReportField.ANDROID_VERSION,
        ReportField.TOTAL_MEM_SIZE,
        ReportField.AVAILABLE_MEM_SIZE,
				ReportField.CUSTOM_DATA,
				ReportField.IS_SILENT,
				ReportField.STACK_TRACE,
				ReportField.CRASH_CONFIGURATION,
				ReportField.DISPLAY,
				ReportField.DUMPSYS_MEMINFO,
        ReportField.DEVICE_ID,
				ReportField.INSTALLATION_ID,
				ReportField.DEVICE_FEATURES,
        ReportField.ENVIRONMENT,
        ReportField.SETTINGS_SECURE
		},
		formKey = "dHVwZ21hdDlxUi1EZ25IMDVGLWNwT2c6MA")
public class Application extends com.dratevan.base.Application {

}
