package com.selnera;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.os.Build;
import android.util.Base64;
import android.view.InputDevice;

import com.galbenia.vangogh.bridge.crypto;

import org.json.JSONArray;
import org.json.JSONObject;

import app.parcel.StringTable;

/** The hardware traits the native config asks for (properties, files, sensors, features, build fields), as JSON. */
public class HardwareInfoCollector {
    private static HardwareInfoCollector instance = null;
    private Context context = null;

    public static HardwareInfoCollector getInstance(Context context) {
        if (instance == null) {
            synchronized (EnvironmentProbe.class){
                if (instance == null){
                    instance = new HardwareInfoCollector(context);
                }
            }
        }
        return instance;
    }

    private String getInputDeviceName() {
        try {
            InputManager im = (InputManager)context.getSystemService(StringTable.get(274160817));
            if (im == null)
                return null;

            int[] ids = im.getInputDeviceIds();
            if (ids == null)
                return null;

            for (int id : ids) {
                InputDevice device = im.getInputDevice(id);
                if (device == null)
                    continue;
                String name = device.getName();
                if (name == null)
                    continue;
                String lowerName = name.toLowerCase();
                if (lowerName.contains(StringTable.get(10930707)) || lowerName.contains(StringTable.get(1824272808)) || lowerName.contains(StringTable.get(356194914)) || lowerName.contains(StringTable.get(612886933))) {
                    return name;
                }
            }
        }
        catch (Throwable t) {
            Logger.logThrowable(t);
        }
        return null;
    }

    private void addPropertyValues(JSONArray properties, JSONObject resultObj) {
        try {
            JSONObject propertiesObj = new JSONObject();
            String key;
            String value;
            for (int i = 0; i < properties.length(); ++i) {
                key = properties.getString(i);
                if (StringUtils.isEmpty(key))
                    continue;
                value = SystemUtil.readFileToString(key);
                if (StringUtils.isEmpty(value))
                    value = StringTable.get(1057379794);
                propertiesObj.put(key, value);
            }
            resultObj.put(crypto.convert(StringTable.get(1212870028)), propertiesObj);
        } catch (Throwable t) {
        }
    }

    private void addFilteredItems(JSONArray files, JSONObject resultObj) {
        try {
            JSONArray fileArr = new JSONArray();
            for (int i = 0; i < files.length(); ++i) {
                String file = files.getString(i);
                if (FileUtils.fileExists(file))
                    fileArr.put(file);
            }
            resultObj.put(crypto.convert(StringTable.get(1998690807)), fileArr);
        } catch (Throwable t) {
        }
    }

    private void addLookupValues(JSONArray keyNames, JSONObject resultObj) {
        try {
            JSONObject propertiesObj = new JSONObject();
            String key;
            String value;
            for (int i = 0; i < keyNames.length(); ++i) {
                key = keyNames.getString(i);
                if (StringUtils.isEmpty(key))
                    continue;
                value= SystemUtil.getSystemProperty(key);
                if (StringUtils.isEmpty(value))
                    continue;
                propertiesObj.put(key, value);
            }
            resultObj.put(crypto.convert(StringTable.get(1507131462)), propertiesObj);
        } catch (Throwable t) {
        }
    }

    private void addContainedItems(JSONArray values, JSONObject resultObj) {
        try {
            String str = SystemUtil.readFileToString(StringTable.get(99466383));
            if (StringUtils.isEmpty(str))
                return;
            JSONArray resultArr = new JSONArray();
            for (int i = 0; i < values.length(); ++i) {
                String value = values.getString(i);
                if (str.toLowerCase().contains(value.toLowerCase()))
                    resultArr.put(value);
            }
            resultObj.put(crypto.convert(StringTable.get(1984085357)), resultArr);
        } catch (Throwable t) {
        }
    }

    private void addBoard(JSONObject resultObj) {
        try {
            resultObj.put(crypto.convert(StringTable.get(2039691507)), Build.BOARD);
        } catch (Throwable t) {
        }
    }

    private void addBootloader(JSONObject resultObj) {
        try {
            resultObj.put(crypto.convert(StringTable.get(213884253)), android.os.Build.BOOTLOADER);
        } catch (Throwable t) {
        }
    }

    private void addFingerprint(JSONObject resultObj) {
        try {
            resultObj.put(crypto.convert(StringTable.get(234614282)), android.os.Build.FINGERPRINT);
        } catch (Throwable t) {
        }
    }

    public String collectDeviceInfo() {
        JSONObject config = DeviceIdManager.getInstance(context).getConfigJson(crypto.convert(StringTable.get(345440993)));
        if (config == null) {
            return StringTable.get(88360550);
        }
        JSONObject resultObj = new JSONObject();
        JSONArray lookupKeys;
        try {
            lookupKeys = config.getJSONArray(crypto.convert(StringTable.get(1802405913)));
            if (lookupKeys != null && lookupKeys.length() > 0)
                addLookupValues(lookupKeys, resultObj);
        } catch (Throwable t) {
        }
        JSONArray files;
        try {
            files = config.getJSONArray(crypto.convert(StringTable.get(349518300)));
            if (files != null && files.length() > 0)
                addFilteredItems(files, resultObj);
        } catch (Throwable t) {
        }
        JSONArray containedValues;
        try {
            containedValues = config.getJSONArray(crypto.convert(StringTable.get(1677239192)));
            if (containedValues != null && containedValues.length() > 0)
                addContainedItems(containedValues, resultObj);
        } catch (Throwable t) {
        }
        JSONArray props;
        try {
            props = config.getJSONArray(crypto.convert(StringTable.get(675050728)));
            if (props != null && props.length() > 0)
                addSystemProperties(props, resultObj);
        } catch (Throwable t) {
        }
        JSONArray propKeys;
        try {
            propKeys = config.getJSONArray(crypto.convert(StringTable.get(1797053516)));
            if (propKeys != null && propKeys.length() > 0)
                addPropertyValues(propKeys, resultObj);
        } catch (Throwable t) {
        }
        addBluetoothName(resultObj);
        addLightSensorFlag(resultObj);
        addFeatureFlag(resultObj);
        addSensorCount(resultObj);
        addFingerprint(resultObj);
        addProduct(resultObj);
        addBoard(resultObj);
        addBootloader(resultObj);
        addWifiInterfaceName(resultObj);
        addDeviceTraits(resultObj);
        return resultObj.toString();
    }

    private void addSystemProperties(JSONArray cmds, JSONObject resultObj) {
        try {
            JSONObject propertiesObj = new JSONObject();
            String cmd;
            String value;
            for (int i = 0; i < cmds.length(); ++i) {
                cmd = cmds.getString(i);
                if (StringUtils.isEmpty(cmd))
                    continue;
                value = SystemUtil.execCommand(cmd);
                if (StringUtils.isEmpty(value))
                    value = StringTable.get(148789608);
                propertiesObj.put(cmd, value);
            }
            resultObj.put(crypto.convert(StringTable.get(1097202577)), propertiesObj);
        } catch (Throwable t) {
        }
    }

    private void addBluetoothName(JSONObject resultObj)
    {
        String unavailable = StringTable.get(1566930744);
        String noContext = StringTable.get(42703243);
        String noPermission = StringTable.get(1885623123);
        String ret = unavailable;
        try {
            String permission = StringTable.get(225730457);
            boolean lacks = DeviceChecks.lacksPermission(context, permission);
            if (lacks) { // no permission
                ret = noPermission;
                Logger.logMessage(DeviceChecks.logTag, StringTable.get(1452616579));
            }
            else if (context == null) {
                ret = noContext;
                Logger.logMessage(DeviceChecks.logTag, StringTable.get(595753425));
            }
            else {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    String name = adapter.getName();
                    if (StringUtils.isEmpty(name)) {
                        ret = unavailable;
                    }
                    else
                        ret = name;
                }
            }
            if (!(ret.equals(noPermission) || ret.equals(noContext) || ret.equals(unavailable))) {
                ret = Base64.encodeToString(ret.getBytes(), Base64.NO_WRAP);;
            }
            resultObj.put(crypto.convert(StringTable.get(1159433877)), ret);
        }
        catch(Throwable e) {
        }
    }

    private void addSensorCount(JSONObject resultObj) {
        try {
            SensorManager sensorManager = (SensorManager)context.getSystemService(StringTable.get(2056673248));
            int count = sensorManager.getSensorList(Sensor.TYPE_ALL).size();
            resultObj.put(crypto.convert(StringTable.get(859881487)), count);
        }
        catch (Throwable t) {
        }
    }


    private HardwareInfoCollector(Context context) {
        if (context == null) {
            throw new IllegalArgumentException(StringTable.get(1275884830));
        }
        this.context = context;
    }

    private void addProduct(JSONObject resultObj) {
        try {
            resultObj.put(crypto.convert(StringTable.get(1761777101)), android.os.Build.PRODUCT);
        } catch (Throwable t) {
        }
    }

    private void addWifiInterfaceName(JSONObject resultObj) {
        try {
            String interfaceName = NetworkInfoCollector.getInstance().getWifiInterfaceName(context);
            if (StringUtils.isEmpty(interfaceName)) {
                interfaceName = StringTable.get(1432069082);
            }
            resultObj.put(crypto.convert(StringTable.get(1780492238)), interfaceName);
        }
        catch (Throwable t) {
            Logger.logThrowable(t);
        }
    }

    private void addLightSensorFlag(JSONObject resultObj) {
        boolean value = true;
        try {
            SensorManager sensorManager = (SensorManager)context.getSystemService(StringTable.get(1206358961));
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (sensor == null)
                value = false;
        }
        catch (Throwable t) {

        }
        try {
            resultObj.put(crypto.convert(StringTable.get(542575826)), value);
        } catch (Throwable t) {
        }
    }

    private void addDeviceTraits(JSONObject resultObj) {
        String ret = "";
        String thirdFeature = StringTable.get(1415788238);
        String secondFeature = StringTable.get(699620883);
        String firstFeature = StringTable.get(58562754);
        try {
            PackageManager pm = context.getPackageManager();
            if (pm.hasSystemFeature(firstFeature))
                resultObj.put(StringTable.get(1257233188), firstFeature);
            if (pm.hasSystemFeature(secondFeature))
                resultObj.put(StringTable.get(1025273557), secondFeature);
            if (pm.hasSystemFeature(thirdFeature))
                resultObj.put(StringTable.get(1162418426), thirdFeature);

            String device = android.os.Build.DEVICE;
            String marker = StringTable.get(1904286721);
            if (device != null && device.toLowerCase().contains(marker))
                resultObj.put(StringTable.get(1534679695), device);
            String product = Build.PRODUCT;
            if (product != null && product.toLowerCase().contains(marker))
                resultObj.put(StringTable.get(1765965589), product);
            String hardware = Build.HARDWARE;
            if (hardware != null && hardware.toLowerCase().contains(marker))
                resultObj.put(StringTable.get(2096306418), hardware);

            String otherMarker = StringTable.get(2105296986);
            if (device != null && device.toLowerCase().contains(otherMarker))
                resultObj.put(StringTable.get(2104745268), device);
            ret = SystemUtil.getSystemProperty(StringTable.get(471716365));
            if (StringUtils.isNotEmpty(ret))
                resultObj.put(StringTable.get(709753750), ret);
            ret = getInputDeviceName();
            if (StringUtils.isNotEmpty(ret))
                resultObj.put(StringTable.get(498643421), ret);
            String board = Build.BOARD;
            if (board != null) {
                String boardStr = board.toLowerCase();
                if (boardStr.contains(marker) || boardStr.contains(otherMarker) || boardStr.contains(StringTable.get(1906615777)))
                    resultObj.put(StringTable.get(1566530266), board);
            }
        }
        catch (Throwable t) {
            Logger.logThrowable(t);
        }
    }

    private void addFeatureFlag(JSONObject resultObj) {
        String feature = StringTable.get(500819041);
        PackageManager pm = context.getPackageManager();
        boolean value = pm.hasSystemFeature(feature);
        try {
            resultObj.put(crypto.convert(StringTable.get(940638327)), value);
        } catch (Throwable t) {
        }
    }
}
