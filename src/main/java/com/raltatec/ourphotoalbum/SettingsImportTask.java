/*
 * Singleton Runnable whose run hands off to SettingsImporter.importSettings, so the import can be
 * started on any thread.
 */
package com.raltatec.ourphotoalbum;

/**
 * Will import settings.
 */
final class SettingsImportTask implements Runnable {

	private static final SettingsImportTask INSTANCE = new SettingsImportTask();

	private SettingsImportTask() {
		// private constructor
	}

	public static Runnable getInstance() {
		return INSTANCE;
	}

	@Override
	public void run() {

		SettingsImporter.importSettings();
	}

}
