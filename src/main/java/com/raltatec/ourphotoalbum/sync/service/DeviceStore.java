/*
 * ValueStore backed by a HashMap of Device by id, serialized whole to root/db/devices on every
 * change. A file that fails to deserialize is deleted, and the store starts empty.
 */
package com.raltatec.ourphotoalbum.sync.service;

import com.raltatec.ourphotoalbum.android.utils.SerializationUtil;
import com.raltatec.photor.sync.ValueStore;
import com.raltatec.photor.sync.model.Device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.HashMap;

final class DeviceStore implements ValueStore {
  private File file;
  private HashMap<String, Device> devices;

  public DeviceStore(final String root) {
    this.file = new File(root + "/db/devices");
    if (file.exists()) {
      // if we fail parsing we delete it.
      try {
        devices = (HashMap<String, Device>) SerializationUtil.readObject(new FileInputStream(file));
      } catch (Exception e) {
        file.delete();
        e.printStackTrace();
      }
    } else {
      // Creates the db directory so that the first save can open the file.
      file.getParentFile().mkdirs();
    }
    if (devices == null) {
      devices = new HashMap<>();
    }
  }

  /**
   * Rewrites the entire map on every change, and is synchronized so that concurrent saves do not
   * interleave on the file.
   */
  private synchronized void save() {
    try {
      SerializationUtil.writeObject(devices, new FileOutputStream(file));
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
  }

  @Override
  public final Serializable get(String id) {
    return devices.get(id);
  }

  @Override
  public final Serializable getOrDefault(String id, Serializable dev) {
    Serializable serializable = null;
    Device device = (Device) dev;
    if (devices.containsKey(id)) {
      serializable = devices.get(id);
      if (!((Device)serializable).getPublicKey().equals(device.getPublicKey())) {
        devices.put(id, device);
        save();
      } else {
        // return serializable, if and only if processed new value.
        serializable = null;
      }
    } else {
      devices.put(id, device);
      save();
    }
    return serializable;
  }
}
