/*
 * Tracks externally attached mice, keyboards and gamepads. A lazily created singleton registers
 * with InputManager and scans on construction. Add and remove events trigger a full rescan, while
 * change events are ignored. Each scan clears the recorded names and type mask and keeps only
 * non-virtual external devices. It classifies each device by name and source bits, records
 * distinct names, and then notifies every registered listener.
 */
package app.ui2;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;

import com.melsavio.filemanager.FileManagerApplication;

import app.util.Logger2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class InputDeviceMonitor implements InputManager.InputDeviceListener {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static InputDeviceMonitor instance = null;

    public interface DeviceStatusListener {
        public void onDevicesChanged();
    }

    /**
     * Bit flags ORed into deviceTypeMask; for example, a mouse and a keyboard together give 0x03.
     */
    public static final int DEVICE_TYPE_MOUSE = 0x01;
    public static final int DEVICE_TYPE_KEYBOARD = 0x02;
    public static final int DEVICE_TYPE_GAMEPAD = 0x04;

    public int deviceTypeMask = 0;
    public List<DeviceStatusListener> listeners;
    /**
     * Holds distinct names only, so two devices with the same name count once in getDeviceCount.
     */
    public List<String> deviceNames;

    public final InputManager inputManager;

    public InputDeviceMonitor() {
        listeners = new ArrayList<DeviceStatusListener>();
        deviceNames = new ArrayList<String>();
        inputManager = (InputManager) FileManagerApplication.getInstance().getSystemService(Context.INPUT_SERVICE);

        inputManager.registerInputDeviceListener(this, null);
        refreshDevices();
    }

    public static InputDeviceMonitor getInstance() {
        if (instance == null) {
            instance = new InputDeviceMonitor();
        }
        return instance;
    }

    /**
     * isExternal is called by reflection; any reflection failure prints the stack trace and
     * returns false, so the device is skipped.
     */
    public final boolean isExternalDevice(InputDevice device) {
        if (device == null)
            return false;
        try {
            Method method = InputDevice.class.getDeclaredMethod("isExternal");
            boolean result = (boolean) method.invoke(device);
            return result;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void addListener(DeviceStatusListener listener) {
        if (listener == null) {
            // Null listeners are rejected with a warning. Duplicates are not checked, so a
            // listener added twice is notified twice per scan.
            Logger2.warn("InputDeviceHelper", "the registered InputDeviceStatusChangedListener is null?");
            return;
        }
        listeners.add(listener);
    }

    public final void reset() {
        deviceNames.clear();
        deviceTypeMask = 0x00;
    }

    public final void addDeviceName(String deviceName) {
        if (!deviceNames.contains(deviceName))
            deviceNames.add(deviceName);
    }

    public final void refreshDevices() {
        // Clearing first lets devices that were removed drop out of the names and mask.
        reset();
        int[] devices = InputDevice.getDeviceIds();
        for (int i = 0; i < devices.length; i++) {
            InputDevice inputDevice = InputDevice.getDevice(devices[i]);
            if (inputDevice != null && !inputDevice.isVirtual() && isExternalDevice(inputDevice)) {
                // Classification order is mouse, then gamepad, then keyboard, and each device gets
                // only one type. A device named like a mouse that also has keyboard sources counts
                // only as a mouse. The gamepad branch excludes any name containing "keyboard", and
                // it accepts a joystick class bit, the full gamepad source bits, or a name
                // containing "joystick" or "gamepad".
                if (inputDevice.getName().toLowerCase().contains("mouse")
                        || hasSource(inputDevice, InputDevice.SOURCE_MOUSE)) {
                    deviceTypeMask |= DEVICE_TYPE_MOUSE;
                    addDeviceName(inputDevice.getName());
                } else if (!inputDevice.getName().toLowerCase().contains("keyboard")
                        && ((inputDevice.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0
                        || (inputDevice.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                        || inputDevice.getName().toLowerCase().contains("joystick")
                        || inputDevice.getName().toLowerCase().contains("gamepad"))) {
                    deviceTypeMask |= DEVICE_TYPE_GAMEPAD;
                    addDeviceName(inputDevice.getName());
                } else if (inputDevice.getName().toLowerCase().contains("keyboard")
                        || hasSource(inputDevice, InputDevice.SOURCE_KEYBOARD)) {
                    deviceTypeMask |= DEVICE_TYPE_KEYBOARD;
                    addDeviceName(inputDevice.getName());
                }
            }
        }


        // Listeners are notified after every scan, even when nothing changed.
        for (DeviceStatusListener listener : listeners) {
            listener.onDevicesChanged();
        }
    }

    public int getDeviceCount() {
        return deviceNames.size();
    }

    public final boolean hasSource(InputDevice inputDevice, int requestedSource) {
        if (inputDevice == null) {
            return false;
        }
        // Every bit of requestedSource must be present, not just one, so a constant combining a
        // class bit and a device bit matches only when both are set.
        return (inputDevice.getSources() & requestedSource) == requestedSource;
    }


    public void removeListener(DeviceStatusListener listener) {
        if (listener == null)
            return;
        // Only one occurrence is removed if the listener was added more than once.
        listeners.remove(listener);
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
        refreshDevices();
    }

    /**
     * Ignored, so a device whose sources change without being re-added keeps its old
     * classification until the next add or remove event.
     */
    @Override
    public void onInputDeviceChanged(int deviceId) {
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        refreshDevices();
    }
}
