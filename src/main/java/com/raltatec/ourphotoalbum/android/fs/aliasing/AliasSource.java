/*
 * Binds each alias kind to one shared repository, created with the enum constant. Shooter aliases
 * get no directory check. Trip aliases also avoid names already used by files in the public
 * external-storage directory named by AppConfig.picturesPath.
 */
package com.raltatec.ourphotoalbum.android.fs.aliasing;

import android.os.Environment;

import com.raltatec.ourphotoalbum.AppConfig;

public enum AliasSource{
        ShooterAliasing(new LocalAliasRepository("shooter_aliasing.json", null)),
        TripAliasing(new LocalAliasRepository("trip_aliasing.json",
                Environment.getExternalStoragePublicDirectory(AppConfig.picturesPath)));

        public com.raltatec.ourphotoalbum.android.fs.aliasing.LocalAliasRepository repository;

        AliasSource(LocalAliasRepository repository)
        {
            this.repository = repository;
        }

        public LocalAliasRepository getRepository() {
            return repository;
        }
    }
