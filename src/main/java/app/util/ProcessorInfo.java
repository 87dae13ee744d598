/*
 * Reads kernel files to build short CPU descriptions for display. getMaxCpuFreq formats the first
 * core's peak frequency from sysfs. getCpuHardware picks a name from /proc/cpuinfo and, when it
 * finds none, falls back to getCpuArchitecture, which rescans the same file for an ARM level and
 * core count. Failures are logged or printed and turn into an empty string.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

import com.melsavio.filemanager.helpers.ChannelHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ProcessorInfo {
    public static String getMaxCpuFreq() {
        // Channels reported as Lenovo-like get no frequency text at all.
        if(ChannelHelper.isLenovoLike()){
            return "";
        }
        String result;
        result = "";
        // The kernel reports this value in kHz.
        File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        if(!file.exists() || !file.isFile()){
            return result;
        }
        BufferedReader reader = null;
        try {

            FileReader fileReader = new FileReader(file);
            reader = new BufferedReader(fileReader);

            String freqRaw = reader.readLine().trim();
            if(freqRaw != null){
                // Converts kHz to MHz, then to GHz with two decimals from 1024 MHz up. For
                // example, 2265600 becomes 2265 MHz, 226.5 rounds to 227, giving 2.27GHz; 800000
                // stays 800MHz; and 1000000 shows as 1000MHz because it is under 1024.
                long freq = Long.valueOf(freqRaw) / 1000;
                if(freq >= 1024){
                    float value = Math.round(freq / 1000.0f * 100);
                    return value / 100 + "GHz";
                }else{
                    return freq + "MHz";
                }
            }
        } catch(Exception e) {
            Log.d("ProcessorInfoUtils", "", e);
        }finally{
            if(reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.d("ProcessorInfoUtils", "", e);
                }
            }
        }
        return result;


    }

    public static String getCpuHardware() {
        String system = null;
        String modelName = null;
        String hardware = null;
        FileReader fileReader = null;
        BufferedReader reader = null;
        try {
            fileReader = new FileReader("/proc/cpuinfo");
            reader = new BufferedReader(fileReader);
            String line = null;
            while ((line = reader.readLine()) != null) {
                String[] split = line.split(":");
                // Lines without a colon, such as blank separators, are skipped.
                if (split != null && split.length >= 2) {
                    String key = split[0].trim();
                    // Only the first Processor value longer than two characters is kept, while
                    // later model name or Hardware lines overwrite earlier ones, so the last such
                    // entry wins.
                    if ("Processor".equalsIgnoreCase(key) && system == null) {
                        if (split[1].trim().length() > 2) {
                            system = split[1].trim();
                        }
                    } else if ("model name".equalsIgnoreCase(key)) {
                        //计算机
                        modelName = split[1].trim();
                    } else if ("Hardware".equalsIgnoreCase(key)) {
                        //手机
                        hardware = split[1].trim();
                    }
                }
            }
            // Precedence is Hardware, then model name; a Processor-only result returns empty text,
            // and with none of the three the architecture string is built instead.
            if (!TextUtils.isEmpty(hardware)) {
                return hardware;
            } else if (!TextUtils.isEmpty(modelName)) {
                return modelName;
            } else if (!TextUtils.isEmpty(system)) {
                return "";
            }
            return getCpuArchitecture();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.d("ProcessorInfoUtils", "", e);
                }
            }
        }
        return "";
    }

    /**
     * @Description:获得cpu的架构信息
     */
    public static String getCpuArchitecture() {
        FileReader fileReader = null;
        BufferedReader reader = null;
        try {
            fileReader = new FileReader("/proc/cpuinfo");
            reader = new BufferedReader(fileReader);
            int coreCount = 0;
            String architecture = null;
            String line = null;
            while ((line = reader.readLine()) != null) {
                String[] split = line.split(":");
                if (split != null && split.length >= 2) {
                    String key = split[0].trim();
                    // Each processor entry counts as one core, and any key containing
                    // architecture, such as CPU architecture, supplies the level.
                    if (key != null && key.equalsIgnoreCase("processor")) {
                        coreCount++;
                    } else if (key != null && key.contains("architecture")) {
                        architecture = split[1].toString().trim();
                    }
                }
            }
            String result = "";
            // Levels 8, 7 and 6 map directly, and anything else reads as ARMv5. Four processor
            // entries with level 8 give ARMv8 4-Core; zero entries leave only the level and a
            // trailing space.
            if (architecture.equalsIgnoreCase("8")) {
                result += "ARMv8";
            } else if (architecture.equalsIgnoreCase("7")) {
                result += "ARMv7";
            } else if (architecture.equalsIgnoreCase("6")) {
                result += "ARMv6";
            } else {
                result += "ARMv5";
            }
            result = result + " " + (coreCount == 0 ? "" : coreCount + "-Core");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.d("ProcessorInfoUtils", "", e);
                }
            }
        }
        return "";
    }
}
