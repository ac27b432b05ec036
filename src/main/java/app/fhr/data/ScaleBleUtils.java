/*
 * Static helpers for a Bluetooth LE body-composition scale app. They classify scan results into
 * numeric scale kinds from the advertised name, the manufacturer-specific data, the raw
 * advertisement bytes and the service UUID list. They also derive extra body metrics from one
 * measurement plus the user profile, build and split command packets with additive checksums,
 * convert bytes and strings, and read and write files and assets. A last group checks the
 * Bluetooth, location and permission state. checkScaleType is the central classifier:
 * decodeInternalModel relies on its codes to pick which bytes to read, and isQnScale repeats the
 * same tests as a yes/no answer without logging. The only shared state is the public static bleApi
 * field, which no method here reads or writes.
 */
package app.fhr.data;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ble.constant.GoalType;
import app.ble.constant.ShapeType;
import app.scale.event.BleApi;
import app.sdk.common.log.Logger2;
import app.sdk.scale.constant.ScaleServiceUuids;
import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.wsp.model.send.UserInfo;
import com.yolanda.health.qnblesdk.out.QNScaleItemData;
import com.yolanda.health.qnblesdk.out.QNUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ScaleBleUtils {
  /**
   * Mutable static reference that no method in this class reads or writes; whoever assigns it
   * controls its lifetime.
   */
  public static BleApi bleApi;

  /**
   * Reference body-fat percentage: 15 for the exact string "male", 22 for every other value. c_3
   * must be non-null because equals is called on it.
   */
  public static double getStandardBodyfat(QNUser qNUser) {
    return qNUser.c_3.equals("male") ? 15.0d : 22.0d;
  }

  /**
   * Standard weight from height b. For "female" it is (1.37·h − 110)·0.45; for any other value it
   * is (h − 80)·0.7, computed in float. Example h = 170: male gives 90·0.7 = 63.0, female gives
   * (232.9 − 110)·0.45 ≈ 55.3.
   */
  public static double getStandardWeight(QNUser qNUser) {
    float height = qNUser.b;
    return qNUser.c_3.equals("female") ? (((1.37f * height) - 110.0f) * 0.45f) : (height - 80) * 0.7f;
  }

  /**
   * Same decision tree as checkScaleType, but it returns only whether any scale kind matched. It
   * uses getCompanyId, the non-logging twin of decodeCompanyId. The branch is chosen by the
   * advertised name first, and the service UUID list is consulted only when no name branch
   * applies.
   */
  public static boolean isQnScale(ScanResult scanResult) {
    String name = scanResult.a();
    if (!TextUtils.isEmpty(name) && name.equals("")) {
      SparseArray<byte[]> sparseArray = scanResult.b.c;
      if (sparseArray != null && sparseArray.size() > 0) {
        int companyId = getCompanyId(scanResult.b);
        // The first manufacturer-data key must equal 0xffff or the second accepted company ID
        // before any advertisement bytes are examined.
        boolean isCompanyDevice = companyId == Integer.parseInt("ffff", 16) || companyId == Integer.parseInt("", 16);
        if (isCompanyDevice) {
          byte[] advertData = scanResult.b.g;
          // The advertisement must be longer than 30 bytes before its first five bytes are
          // formatted and compared to the expected prefix.
          if (advertData != null && advertData.length > 30 && String.format("", Byte.valueOf(advertData[0]), Byte.valueOf(advertData[1]), Byte.valueOf(advertData[2]), Byte.valueOf(advertData[3]), Byte.valueOf(advertData[4])).equals("")) {
            return true;
          }
        }
      }
    } else if (!TextUtils.isEmpty(name) && "".equals(name)) {
      SparseArray<byte[]> sparseArray = scanResult.b.c;
      if (sparseArray != null && sparseArray.size() > 0) {
        int companyId = getCompanyId(scanResult.b);
        boolean isCompanyDevice = companyId == Integer.parseInt("ffff", 16) || companyId == Integer.parseInt("", 16);
        if (isCompanyDevice) {
          byte[] advertData = scanResult.b.g;
          // Two slices are compared here: bytes 0–4 and bytes 7–8 of the raw advertisement.
          if (String.format("", Byte.valueOf(advertData[0]), Byte.valueOf(advertData[1]), Byte.valueOf(advertData[2]), Byte.valueOf(advertData[3]), Byte.valueOf(advertData[4])).equals("") && String.format("", Byte.valueOf(advertData[7]), Byte.valueOf(advertData[8])).equals("")) {
            return true;
          }
        }
      }
    } else if (!TextUtils.isEmpty(name) && "OKOK".equals(name)) {
      byte[] advertData = scanResult.b.g;
      // For OKOK the advertisement must exceed 16 bytes, and bytes 2 and 3 are formatted and
      // compared ignoring case.
      if (advertData != null && advertData.length > 16 && "".equalsIgnoreCase(String.format("", Byte.valueOf(advertData[2]), Byte.valueOf(advertData[3])))) {
        return true;
      }
    } else if (!TextUtils.isEmpty(name) && "KitchenScale".equals(name)) {
      byte[] advertData = scanResult.b.g;
      if (advertData != null && advertData.length > 16 && "".equalsIgnoreCase(String.format("", Byte.valueOf(advertData[2]), Byte.valueOf(advertData[3])))) {
        return true;
      }
    } else {
      // Fallback for other names: one of four service UUIDs must be listed and the company ID must
      // match. Unlike the named branches, no advertisement byte prefix is checked here.
      List<ParcelUuid> list = scanResult.b.b_3;
      if (list != null && (list.contains(new ParcelUuid(UUID.fromString(""))) || list.contains(new ParcelUuid(UUID.fromString(""))) || list.contains(new ParcelUuid(UUID.fromString(""))) || list.contains(new ParcelUuid(UUID.fromString(""))))) {
        SparseArray<byte[]> sparseArray = scanResult.b.c;
        if (sparseArray != null && sparseArray.size() > 0) {
          int companyId = getCompanyId(scanResult.b);
          if (companyId == Integer.parseInt("ffff", 16) || companyId == Integer.parseInt("", 16)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Picks a two-byte model code whose location depends on the scale kind from checkScaleType. It
   * returns "" for an unrecognised device and keeps "0000" when the needed bytes are missing or
   * too short.
   */
  public static String decodeInternalModel(ScanResult scanResult) {
    int scaleType = checkScaleType(scanResult);
    String str = "0000";
    if (scaleType == -1) {
      Logger2.log("ScaleBleUtils", "解析内部型号时，校验设备为非公司设备");
      return "";
    }
    // Kinds 120/121 read manufacturer bytes 14 then 13 (needs more than 16 bytes). Kind 124 reads
    // bytes 21 then 20 (more than 23). Kinds 122/123 read raw advertisement bytes 8 and 9. All
    // other kinds read manufacturer bytes 0 and 1.
    if (scaleType != 120 && scaleType != 121) {
      if (scaleType == 124) {
        SparseArray<byte[]> sparseArray = scanResult.b.c;
        if (sparseArray != null && sparseArray.size() > 0) {
          byte[] valueAt = sparseArray.valueAt(0);
          if (valueAt != null && valueAt.length > 23) {
            str = String.format("", Byte.valueOf(valueAt[21]), Byte.valueOf(valueAt[20]));
          }
        }
      } else if (scaleType != 122 && scaleType != 123) {
        SparseArray<byte[]> sparseArray = scanResult.b.c;
        if (sparseArray != null && sparseArray.size() > 0) {
          byte[] valueAt = sparseArray.valueAt(0);
          if (valueAt != null && valueAt.length > 1) {
            str = String.format("", Byte.valueOf(valueAt[0]), Byte.valueOf(valueAt[1]));
          }
        }
      } else {
        byte[] advertData = scanResult.b.g;
        if (advertData != null && advertData.length > 16) {
          str = String.format("", Byte.valueOf(advertData[8]), Byte.valueOf(advertData[9]));
        }
      }
    } else {
      SparseArray<byte[]> sparseArray = scanResult.b.c;
      if (sparseArray != null && sparseArray.size() > 0) {
        byte[] valueAt = sparseArray.valueAt(0);
        if (valueAt != null && valueAt.length > 16) {
          str = String.format("", Byte.valueOf(valueAt[14]), Byte.valueOf(valueAt[13]));
        }
      }
    }
    Logger2.log("ScaleBleUtils", "decodeInternalModel:" + str);
    return str;
  }

  /**
   * Copies the BleUser fields into a new UserInfo. Gender 0 becomes 1; gender 1 and any other
   * value become 0, and values other than 0 and 1 are also logged.
   */
  public static UserInfo toUserInfo(BleUser bleUser) {
    UserInfo userInfo = new UserInfo();
    userInfo.d = bleUser.a_5;
    userInfo.a = bleUser.k;
    int gender = bleUser.c;
    int genderFlag = 1;
    if (gender != 0) {
      if (gender != 1) {
        Logger2.log("");
      }
      genderFlag = 0;
    }
    userInfo.c = genderFlag;
    userInfo.f = bleUser.a();
    userInfo.b = bleUser.l;
    userInfo.g = bleUser.m;
    userInfo.e = bleUser.b_3;
    userInfo.h = bleUser.n;
    return userInfo;
  }

  /**
   * Returns a scale kind code. 120/121 and 124 come from the first two name branches, 122 for
   * OKOK, 123 for KitchenScale, and 131/130/100 from the service UUID fallback. Any check that
   * fails falls through to −1, often after logging the reason.
   */
  public static int checkScaleType(ScanResult scanResult) {
    String name = scanResult.a();
    boolean isEmpty = TextUtils.isEmpty(name);
    if (!isEmpty && name.equals("")) {
      SparseArray<byte[]> sparseArray = scanResult.b.c;
      if (sparseArray != null && sparseArray.size() > 0) {
        int companyId = decodeCompanyId(scanResult.b);
        if (companyId == Integer.parseInt("ffff", 16) || companyId == Integer.parseInt("", 16)) {
          byte[] advertData = scanResult.b.g;
          if (advertData != null && advertData.length > 30) {
            String format = String.format("", Byte.valueOf(advertData[0]), Byte.valueOf(advertData[1]), Byte.valueOf(advertData[2]), Byte.valueOf(advertData[3]), Byte.valueOf(advertData[4]));
            Logger2.log("ScaleBleUtils", "普通广播秤前缀=" + format);
            if (format.equals("")) {
              // Bit 7 of advertisement byte 20 separates the two kinds. For example, byte 0x80 is
              // −128, so shifting right by 7 gives −1 and masking with 1 gives 1, returning 121.
              // Byte 0x7F gives 0, returning 120. The mask removes the sign extension.
              return ((advertData[20] >> 7) & 1) == 1 ? 121 : 120;
            }
          } else {
            Logger2.log("ScaleBleUtils", "普通广播秤广播数据为空或者长度不对");
          }
        } else {
          Logger2.log("ScaleBleUtils", "checkScaleType,非公司companyID");
        }
      }
    } else if (!TextUtils.isEmpty(name) && "".equals(name)) {
      SparseArray<byte[]> sparseArray = scanResult.b.c;
      if (sparseArray != null && sparseArray.size() > 0) {
        int companyId = decodeCompanyId(scanResult.b);
        if (companyId == Integer.parseInt("ffff", 16) || companyId == Integer.parseInt("", 16)) {
          byte[] advertData = scanResult.b.g;
          if (String.format("", Byte.valueOf(advertData[0]), Byte.valueOf(advertData[1]), Byte.valueOf(advertData[2]), Byte.valueOf(advertData[3]), Byte.valueOf(advertData[4])).equals("") && String.format("", Byte.valueOf(advertData[7]), Byte.valueOf(advertData[8])).equals("")) {
            return 124;
          }
        }
      }
    } else if (!TextUtils.isEmpty(name) && "OKOK".equals(name)) {
      byte[] advertData = scanResult.b.g;
      if (advertData != null && advertData.length > 16) {
        String format = String.format("", Byte.valueOf(advertData[2]), Byte.valueOf(advertData[3]));
        Logger2.log("ScaleBleUtils", "" + format);
        if ("".equalsIgnoreCase(format)) {
          return 122;
        }
      } else {
        Logger2.log("ScaleBleUtils", "okok广播秤广播数据为空或者长度不对");
      }
    } else if (!TextUtils.isEmpty(name) && "KitchenScale".equals(name)) {
      byte[] advertData = scanResult.b.g;
      if (advertData != null && advertData.length > 16) {
        String format = String.format("", Byte.valueOf(advertData[2]), Byte.valueOf(advertData[3]));
        Logger2.log("ScaleBleUtils", "厨房广播秤前缀=" + format);
        if ("".equalsIgnoreCase(format)) {
          return 123;
        }
      } else {
        Logger2.log("ScaleBleUtils", "厨房广播秤广播数据为空或者长度不对");
      }
    } else {
      List<ParcelUuid> list = scanResult.b.b_3;
      // The fourth UUID is also tested on its own below, so its presence decides between kind 131
      // and the generic kinds.
      if (list != null && (list.contains(new ParcelUuid(ScaleServiceUuids.SCALE_SERVICE_UUID)) || list.contains(new ParcelUuid(ScaleServiceUuids.SECOND_SCALE_SERVICE_UUID)) || list.contains(new ParcelUuid(ScaleServiceUuids.THIRD_SCALE_SERVICE_UUID)) || list.contains(new ParcelUuid(UUID.fromString(""))))) {
        SparseArray<byte[]> sparseArray = scanResult.b.c;
        if (sparseArray != null && sparseArray.size() > 0) {
          int companyId = decodeCompanyId(scanResult.b);
          if (companyId == Integer.parseInt("ffff", 16) || companyId == Integer.parseInt("", 16)) {
            // 131 needs three things together: the fourth UUID is listed, the company ID is
            // exactly 0xffff, and the first manufacturer payload is longer than 16 bytes.
            if (list.contains(new ParcelUuid(UUID.fromString(""))) && companyId == Integer.parseInt("ffff", 16) && sparseArray.valueAt(0).length > 16) {
              return 131;
            }
            byte[] valueAt = sparseArray.valueAt(0);
            // Manufacturer byte 11 equal to 48 or 49 (the ASCII digits '0' and '1') selects 130;
            // anything else, including a payload of 11 bytes or fewer, gives 100.
            return (valueAt != null && valueAt.length > 11 && (valueAt[11] == 48 || valueAt[11] == 49)) ? 130 : 100;
          }
          Logger2.log("ScaleBleUtils", "checkScaleType,非公司companyID");
        } else {
          Logger2.log("ScaleBleUtils", "设备广播数据为空");
        }
      } else {
        Logger2.log("ScaleBleUtils", "不是qnScale--scanResult:" + scanResult);
      }
    }
    return -1;
  }

  /**
   * Builds one derived metric for the given type code. It sets field a to the type, d to a label,
   * c to 0 for computed amounts or 1 for levels and resistances (types 25, 32, 33, 34), and b to
   * the value. A type outside 21–34 leaves only a set.
   */
  public static QNScaleItemData buildScaleItem(QNUser qNUser, BleScaleData bleScaleData, int type) {
    QNScaleItemData qNScaleItemData = new QNScaleItemData();
    qNScaleItemData.a = type;
    switch (type) {
      case 21:
        qNScaleItemData.d = "";
        qNScaleItemData.c = 0;
        // Body-fat mass = weight · fat% / 100. For example, 70 kg at 20% gives 14.0.
        qNScaleItemData.b = bleScaleData.getWeight() * bleScaleData.getBodyfat() / 100.0d;
        break;
      case 22:
        qNScaleItemData.d = "obesity degree";
        qNScaleItemData.c = 0;
        double standardWeight = getStandardWeight(qNUser);
        // Percentage above standard weight, clamped to 0–100. Example: 72 kg against a standard of
        // 63 gives 9·100/63 ≈ 14.3; any weight below standard gives 0.
        double degree = (bleScaleData.getWeight() - standardWeight) * 100.0d / standardWeight;
        double limited = degree > 100.0d ? 100.0d : degree;
        qNScaleItemData.b = limited < 0.0d ? 0.0d : limited;
        break;
      case 23:
        qNScaleItemData.d = "water content";
        qNScaleItemData.c = 0;
        qNScaleItemData.b = bleScaleData.getWeight() * bleScaleData.getWater() / 100.0d;
        break;
      case 24:
        qNScaleItemData.d = "protein mass";
        qNScaleItemData.c = 0;
        qNScaleItemData.b = bleScaleData.getWeight() * bleScaleData.getProtein() / 100.0d;
        break;
      case 25:
        qNScaleItemData.d = "mineral salt";
        qNScaleItemData.c = 1;
        // Bone value is divided by 10 before comparison. Each range limit is a float decimal
        // widened to double, so 2.3 appears as 2.2999999523…
        double bone = bleScaleData.getBone() / 10.0d;
        double weight3 = bleScaleData.getWeight();
        // 2 = below range, 1 = within range, 0 = above range
        int boneLevel;
        // Only "male" uses the male table (weight ≤60, <75, else). Every other value uses the
        // second table (≤45, <60, else). Within-range bands are 2.3–2.7, 2.7–3.1 and 3.0–3.4 in
        // the male table, and 1.6–2.0, 2.0–2.4 and 2.3–2.7 in the second table.
        if (qNUser.c_3.equals("male")) {
          if (weight3 <= 60.0d) {
            if (bone < 2.299999952316284d) {
              boneLevel = 2;
            } else if (bone >= 2.299999952316284d && bone <= 2.700000047683716d) {
              boneLevel = 1;
            } else {
              boneLevel = 0;
            }
          } else if (weight3 < 75.0d) {
            if (bone < 2.700000047683716d) {
              boneLevel = 2;
            } else if (bone >= 2.700000047683716d && bone <= 3.0999999046325684d) {
              boneLevel = 1;
            } else {
              boneLevel = 0;
            }
          } else if (bone < 3.0d) {
            boneLevel = 2;
          } else if (bone >= 3.0d && bone <= 3.4000000953674316d) {
            boneLevel = 1;
          } else {
            boneLevel = 0;
          }
        } else if (weight3 <= 45.0d) {
          if (bone < 1.600000023841858d) {
            boneLevel = 2;
          } else if (bone >= 1.600000023841858d && bone <= 2.0d) {
            boneLevel = 1;
          } else {
            boneLevel = 0;
          }
        } else if (weight3 < 60.0d) {
          if (bone < 2.0d) {
            boneLevel = 2;
          } else if (bone >= 2.0d && bone <= 2.4000000953674316d) {
            boneLevel = 1;
          } else {
            boneLevel = 0;
          }
        } else if (bone < 2.299999952316284d) {
          boneLevel = 2;
        } else if (bone >= 2.299999952316284d && bone <= 2.700000047683716d) {
          boneLevel = 1;
        } else {
          boneLevel = 0;
        }
        qNScaleItemData.b = boneLevel;
        break;
      case 26:
        qNScaleItemData.d = "best visual weight";
        qNScaleItemData.c = 0;
        // Height minus 100, times 0.9 for "male" and 0.8 otherwise. For example, 170 cm gives 63.0
        // or 56.0.
        qNScaleItemData.b = qNUser.c_3.equals("male") ? (qNUser.b - 100) * 0.9f : (qNUser.b - 100) * 0.8f;
        break;
      case 27:
        qNScaleItemData.d = "stand weight";
        qNScaleItemData.c = 0;
        qNScaleItemData.b = getStandardWeight(qNUser);
        break;
      case 28:
        qNScaleItemData.d = "weight control";
        qNScaleItemData.c = 0;
        double standardWeight2 = getStandardWeight(qNUser);
        double weight4 = bleScaleData.getWeight();
        double bodyfat = bleScaleData.getBodyfat();
        double standardBodyfat = getStandardBodyfat(qNUser);
        // Over-weight case: weight above standard and body fat more than one point above standard
        // gives minus two-thirds of the excess fat mass. Example: male, 170 cm (standard 63), 80
        // kg at 25% gives an excess of 8 kg and a result of −5.33.
        if (weight4 > standardWeight2 && bodyfat > standardBodyfat + 1.0d) {
          qNScaleItemData.b = -((bodyfat - standardBodyfat) / 100.0d * weight4) * 2.0d / 3.0d;
          break;
        } else if (weight4 < standardWeight2 - 1.0d && bodyfat < standardBodyfat) {
          qNScaleItemData.b = standardWeight2 - weight4;
          break;
        } else {
          qNScaleItemData.b = 0.0d;
          break;
        }
      case 29:
        qNScaleItemData.d = "fat control";
        qNScaleItemData.c = 0;
        double standardWeight3 = getStandardWeight(qNUser);
        double weight5 = bleScaleData.getWeight();
        double bodyfat2 = bleScaleData.getBodyfat();
        double standardBodyfat2 = getStandardBodyfat(qNUser);
        if (weight5 > standardWeight3 && bodyfat2 > standardBodyfat2 + 1.0d) {
          // Fat control takes the whole excess fat mass (−8 in the example above), or one third of
          // the deficit when under weight.
          qNScaleItemData.b = -(bodyfat2 - standardBodyfat2) / 100.0d * weight5;
          break;
        } else if (weight5 < standardWeight3 - 1.0d && bodyfat2 < standardBodyfat2) {
          qNScaleItemData.b = (standardWeight3 - weight5) * 1.0d / 3.0d;
          break;
        } else {
          qNScaleItemData.b = 0.0d;
          break;
        }
      case 30:
        qNScaleItemData.d = "muscle control";
        qNScaleItemData.c = 0;
        double standardWeight4 = getStandardWeight(qNUser);
        double weight6 = bleScaleData.getWeight();
        double bodyfat3 = bleScaleData.getBodyfat();
        double standardBodyfat3 = getStandardBodyfat(qNUser);
        if (weight6 > standardWeight4 && bodyfat3 > standardBodyfat3 + 1.0d) {
          // Muscle control is the rest: plus one third of the excess (+2.67), or two thirds of the
          // deficit. So for the same inputs, types 29 and 30 always add up to type 28.
          qNScaleItemData.b = (bodyfat3 - standardBodyfat3) / 100.0d * weight6 * 1.0d / 3.0d;
          break;
        } else if (weight6 < standardWeight4 - 1.0d && bodyfat3 < standardBodyfat3) {
          qNScaleItemData.b = (standardWeight4 - weight6) * 2.0d / 3.0d;
          break;
        } else {
          qNScaleItemData.b = 0.0d;
          break;
        }
      case 31:
        qNScaleItemData.d = "muscle mass rate";
        qNScaleItemData.c = 0;
        // Muscle mass as a percentage of body weight.
        qNScaleItemData.b = (bleScaleData.getMuscleMass() / bleScaleData.getWeight()) * 100.0d;
        break;
      case 32:
        qNScaleItemData.d = "fatty liver risk";
        qNScaleItemData.c = 1;
        int visfat = bleScaleData.getVisfat();
        int riskLevel = 0;
        // Visceral fat maps to risk 0–4 at the cut-offs 8, 10, 13 and 15. A negative value matches
        // no branch and stays at 0.
        if (visfat >= 0 && visfat < 8) {
          riskLevel = 0;
        } else if (visfat >= 8 && visfat < 10) {
          riskLevel = 1;
        } else if (visfat >= 10 && visfat < 13) {
          riskLevel = 2;
        } else if (visfat >= 13 && visfat < 15) {
          riskLevel = 3;
        } else if (visfat >= 15) {
          riskLevel = 4;
        }
        qNScaleItemData.b = riskLevel;
        break;
      case 33:
        qNScaleItemData.d = "resistance 50khz";
        qNScaleItemData.c = 1;
        // Type 33 uses mode 0 of computeScaledSum and type 34 uses mode 1, both on the 50 kHz and
        // 500 kHz resistances.
        qNScaleItemData.b = computeScaledSum(0, bleScaleData.getResistance50(), bleScaleData.getResistance500());
        break;
      case 34:
        qNScaleItemData.d = "resistance 500khz";
        qNScaleItemData.c = 1;
        qNScaleItemData.b = computeScaledSum(1, bleScaleData.getResistance50(), bleScaleData.getResistance500());
        break;
    }
    // A zero body-fat reading zeroes the value for every type, including types 26 and 27, which do
    // not read the measurement.
    if (bleScaleData.getBodyfat() == 0.0d) {
      qNScaleItemData.b = 0.0d;
    }
    return qNScaleItemData;
  }

  /**
   * Returns false only when the first manufacturer-data entry exists, has more than three bytes
   * and has byte 3 equal to 1. Missing or short data counts as not paired.
   */
  public static boolean isNotPaired(ScanRecord scanRecord) {
    byte[] manufacturerData;
    SparseArray<byte[]> sparseArray = scanRecord.c;
    if (sparseArray == null || sparseArray.size() <= 0 || (manufacturerData = sparseArray.valueAt(0)) == null || manufacturerData.length <= 3 || manufacturerData[3] != 1) {
      return true;
    }
    return false;
  }

  public static String readAssetFile(Context context, String fileName) {
    // Try-with-resources closes the asset stream even when reading fails.
    try (InputStream open = context.getAssets().open(fileName)) {
      InputStreamReader inputStreamReader = new InputStreamReader(open);
      BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
      StringBuilder sb = new StringBuilder();
      while (true) {
        String readLine = bufferedReader.readLine();
        if (readLine == null) {
          break;
        }
        // Lines are joined with no separator, so the returned text has all line breaks removed.
        sb.append(readLine);
      }
      String content = sb.toString();
      inputStreamReader.close();
      return content;
    } catch (Exception e) {
      e.printStackTrace();
      Logger2.log("读取assets目录下文件数据异常:" + e.getLocalizedMessage());
      return null;
    }
  }

  /**
   * Key of the first manufacturer-specific data entry, or 0 when there is none; the key is also
   * logged in hex. It gives the same result as getCompanyId.
   */
  public static int decodeCompanyId(ScanRecord scanRecord) {
    SparseArray<byte[]> sparseArray = scanRecord.c;
    int keyAt = (sparseArray == null || sparseArray.size() <= 0) ? 0 : sparseArray.keyAt(0);
    Logger2.log("ScaleBleUtils", "decodeCompanyID:" + Integer.toHexString(keyAt));
    return keyAt;
  }

  /**
   * True only if the file at getSdkFilePath exists and is readable.
   */
  public static boolean hasSdkFile(Context context) {
    File file = new File(getSdkFilePath(context));
    return file.exists() && file.canRead();
  }

  public static boolean writeStringToFile(String content, String path) {
    File file = new File(path);
    try {
      // Parent directories and the file are created only when the file is missing. The write below
      // then replaces any existing content, because FileOutputStream opens without append.
      if (!file.exists()) {
        new File(file.getParent()).mkdirs();
        file.createNewFile();
      }
      try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
        // getBytes uses the platform default charset.
        fileOutputStream.write(content.getBytes());
      }
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      Logger2.log("写数据到指定的文件异常:" + e.getLocalizedMessage());
      return false;
    }
  }

  /**
   * Returns the file's lines concatenated without line breaks. It returns null when the file is
   * missing or unreadable, or when reading throws.
   */
  public static String readFile(File file) {
    try {
      if (file.exists() && file.canRead()) {
        BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
        StringBuilder sb = new StringBuilder();
        while (true) {
          String readLine = bufferedReader.readLine();
          if (readLine == null) {
            break;
          }
          sb.append(readLine);
        }
        bufferedReader.close();
        return sb.toString();
      }
      return null;
    } catch (Exception e) {
      e.printStackTrace();
      Logger2.log("\u8bfb\u53d6\u6307\u5b9a\u5730\u5740\u7684\u6587\u4ef6\u6570\u636e\u5f02\u5e38:" + e.getLocalizedMessage());
      return null;
    }
  }

  /**
   * Accepts only URLs starting with the android_asset file prefix. It opens just the last path
   * segment at the root of the assets, so a folder path in the URL is not followed.
   */
  public static boolean isAssetExists(Context context, String url) {
    if (url != null && url.startsWith("file:///android_asset/")) {
      String[] split = url.split("/");
      String fileName = split[split.length - 1];
      try {
        InputStream open = context.getAssets().open(fileName);
        if (open != null) {
          open.close();
        }
        return true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  /**
   * Same lookup as decodeCompanyId without the log line: the first manufacturer-data key, or 0
   * when the data is absent or empty.
   */
  public static int getCompanyId(ScanRecord scanRecord) {
    SparseArray<byte[]> sparseArray = scanRecord.c;
    if (sparseArray == null || sparseArray.size() <= 0) {
      return 0;
    }
    return sparseArray.keyAt(0);
  }

  /**
   * Sent with LocalBroadcastManager, so only receivers registered in this process for
   * ACTION_BLE_CHECK_EXCEPTION receive the code.
   */
  public static void sendCheckException(Context context, int code) {
    Logger2.log("CheckException", "CheckException code:" + code);
    Intent intent = new Intent("ACTION_BLE_CHECK_EXCEPTION");
    intent.putExtra("EXTRA_BLE_CHECK_CODE", code);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  public static int combineBytes(byte high, byte low) {
    // Masking with 255 treats both bytes as unsigned. For example, high 0x12 and low (byte)0xFF
    // give 0x12FF = 4863; without the mask, the low byte would count as −1.
    return ((high & 255) << 8) + (low & 255);
  }

  public static int reverseBytesInt(int value) {
    // Swaps byte order, for example 0x11223344 becomes 0x44332211. Masking each shifted piece
    // removes the sign bits that >> carries in.
    return ((value & 255) << 24) | (((value >> 8) & 255) << 16) | (((value >> 16) & 255) << 8) | ((value >> 24) & 255);
  }

  public static int computeScaledSum(int mode, int resistance50, int resistance500) {
    // A zero 500 kHz value is replaced by the 50 kHz value before scaling.
    if (resistance500 == 0) {
      resistance500 = resistance50;
    }
    // Integer division truncates. Example: 50 kHz = 500 and 500 kHz = 0 (so it becomes 500). Mode
    // 0 gives 166 + 500 = 666; any other mode gives 250 + 250 = 500.
    if (mode == 0) {
      resistance50 /= 3;
    } else {
      resistance50 /= 2;
      resistance500 /= 2;
    }
    return resistance50 + resistance500;
  }

  /**
   * Returns 0 for no shape and no goal. Slim, normal and plim shapes give 2 with the lose-fat,
   * stay-healthy or gain-muscle goals. Strong gives 10 for frequent exercise and 4 for little
   * exercise or frequent running. Every other pairing gives −1.
   */
  public static int getShapeGoalLevel(ShapeType shapeType, GoalType goalType) {
    if (shapeType == ShapeType.SHAPE_NONE && goalType == GoalType.GOAL_NONE) {
      return 0;
    }
    if (shapeType == ShapeType.SHAPE_SLIM) {
      if (goalType != GoalType.GOAL_LOSE_FAT && goalType != GoalType.GOAL_STAY_HEALTH && goalType != GoalType.GOAL_GAIN_MUSCLE) {
        return -1;
      }
    } else if (shapeType == ShapeType.SHAPE_NORMAL) {
      if (goalType != GoalType.GOAL_LOSE_FAT && goalType != GoalType.GOAL_STAY_HEALTH && goalType != GoalType.GOAL_GAIN_MUSCLE) {
        return -1;
      }
    } else if (shapeType == ShapeType.SHAPE_STRONG) {
      if (goalType == GoalType.POWER_OFTEN_EXERCISE) {
        return 10;
      }
      return (goalType != GoalType.POWER_LITTLE_EXERCISE && goalType != GoalType.POWER_OFTEN_RUN) ? -1 : 4;
    } else if (shapeType != ShapeType.SHAPE_PLIM || (goalType != GoalType.GOAL_LOSE_FAT && goalType != GoalType.GOAL_STAY_HEALTH && goalType != GoalType.GOAL_GAIN_MUSCLE)) {
      return -1;
    }
    return 2;
  }

  /**
   * Uses the Date year, month and day getters in the local time zone. The raw year difference is
   * reduced by one below when the birthday is still ahead.
   */
  public static int getAge(Date date) {
    Date now = new Date();
    int age = now.getYear() - date.getYear();
    // One year less until this year's birthday has come.
    if (now.getMonth() < date.getMonth() || (now.getMonth() == date.getMonth() && now.getDate() < date.getDate())) {
      age--;
    }
    return age;
  }

  /**
   * Looks for the interface named wlan0, case-insensitively. It returns "" when that interface is
   * absent, has no hardware address, or the lookup throws.
   */
  public static String getWlan0MacAddress() {
    try {
      for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
          byte[] hardwareAddress = networkInterface.getHardwareAddress();
          if (hardwareAddress == null) {
            return "";
          }
          StringBuilder sb = new StringBuilder();
          for (byte b : hardwareAddress) {
            sb.append(String.format("", Byte.valueOf(b)));
          }
          // The last character of the built string is dropped before returning.
          if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
          }
          return sb.toString();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  // Splits into a first chunk of firstSize bytes, then chunks of chunkSize bytes
  public static ArrayList<byte[]> splitBytes(byte[] bytes, int firstSize, int chunkSize) {
    // Chunk count is one for the first chunk plus the full chunks after it, plus one more for a
    // partial tail. Example: 50 bytes, first 20, chunk 20 gives 30/20 + 1 = 2, and the remainder
    // 10 makes 3, with sizes 20, 20, 10.
    int count;
    if (bytes.length > firstSize) {
      count = ((bytes.length - firstSize) / chunkSize) + 1;
      if ((bytes.length - firstSize) % chunkSize != 0) {
        count++;
      }
    } else {
      count = 1;
    }
    ArrayList<byte[]> arrayList = new ArrayList<>(count);
    // When the input fits in the first chunk, the list holds the input array itself, not a copy.
    if (count == 1) {
      arrayList.add(bytes);
      return arrayList;
    }
    int offset = 0;
    for (int index = 0; index < count; index++) {
      int size;
      if (index == 0) {
        size = firstSize;
      } else if (index == count - 1) {
        // The last size is whatever remains after the first chunk and index − 1 middle chunks.
        // With 60 bytes this is 60 − 20 − 20 = 20, so an exact multiple still ends with a full
        // chunk.
        size = bytes.length - firstSize - Math.abs(index - 1) * chunkSize;
      } else {
        size = chunkSize;
      }
      byte[] chunk = new byte[size];
      Logger2.logTagged("ConvertUtils", "splitArray--size:" + size);
      System.arraycopy(bytes, offset, chunk, 0, size);
      arrayList.add(chunk);
      offset += size;
    }
    return arrayList;
  }

  public static short reverseBytesShort(short value) {
    // Swaps the two bytes, for example 0x1234 becomes 0x3412. The mask drops the sign extension
    // from >> on negative shorts.
    return (short) (((value >> 8) & 255) | ((value & 255) << 8));
  }

  public static boolean isHealthScale(ScanResult scanResult) {
    // Exact, case-sensitive match on the advertised name.
    return scanResult.a() != null && scanResult.a().equals("Health Scale");
  }

  /**
   * Two arrays of the same kind are compared element by element (deep for Object arrays). Arrays
   * of different kinds fall back to equals, which compares identity for arrays. Both null is true;
   * one null is false.
   */
  public static boolean deepEqualsSafe(Object a, Object b) {
    if (a != null && b != null) {
      return ((a instanceof Object[]) && (b instanceof Object[])) ? Arrays.deepEquals((Object[]) a, (Object[]) b) : ((a instanceof boolean[]) && (b instanceof boolean[])) ? Arrays.equals((boolean[]) a, (boolean[]) b) : ((a instanceof byte[]) && (b instanceof byte[])) ? Arrays.equals((byte[]) a, (byte[]) b) : ((a instanceof char[]) && (b instanceof char[])) ? Arrays.equals((char[]) a, (char[]) b) : ((a instanceof double[]) && (b instanceof double[])) ? Arrays.equals((double[]) a, (double[]) b) : ((a instanceof float[]) && (b instanceof float[])) ? Arrays.equals((float[]) a, (float[]) b) : ((a instanceof int[]) && (b instanceof int[])) ? Arrays.equals((int[]) a, (int[]) b) : ((a instanceof long[]) && (b instanceof long[])) ? Arrays.equals((long[]) a, (long[]) b) : ((a instanceof short[]) && (b instanceof short[])) ? Arrays.equals((short[]) a, (short[]) b) : a.equals(b);
    }
    return a == b;
  }

  public static byte[] buildSimplePacket(int command, int unused) {
    // Always builds a 4-byte packet with header 31 and no payload: 31, 4, command, checksum; the
    // second argument is ignored. For command 16 the checksum is 31 + 4 + 16 = 51.
    return buildPacketWithSum(31, command, new int[0]);
  }

  // Layout: header, total length, command, payload..., checksum (sum of all preceding bytes)
  public static byte[] buildPacketWithSum(int header, int command, int... payload) {
    // The length byte counts the whole packet: payload plus header, length, command and checksum.
    // Values over 255 keep only their low 8 bits, as do payload ints.
    int length = payload.length + 4;
    byte[] packet = new byte[payload.length + 4];
    packet[0] = (byte) header;
    packet[1] = (byte) length;
    packet[2] = (byte) command;
    for (int index = 0; index < payload.length; index++) {
      packet[index + 3] = (byte) payload[index];
    }
    // The checksum slot starts at 0 and accumulates every earlier byte, wrapping modulo 256.
    // Example: header 31, command 2, payload 5 gives bytes 31, 5, 2, 5 and checksum 43.
    for (int index = 0; index < packet.length - 1; index++) {
      packet[packet.length - 1] = (byte) (packet[packet.length - 1] + packet[index]);
    }
    return packet;
  }

  public static byte[] stringToBytes(String str) {
    char[] charArray = str.toCharArray();
    byte[] bytes = new byte[charArray.length];
    // Each UTF-16 char keeps only its low 8 bits, so characters above U+00FF lose information.
    for (int index = 0; index < charArray.length; index++) {
      bytes[index] = (byte) charArray[index];
    }
    return bytes;
  }

  public static byte[] listToBytes(List<Byte> list) {
    // An empty list gives null, not an empty array; a null element would fail when unboxed.
    if (list.isEmpty()) {
      return null;
    }
    int size = list.size();
    byte[] bytes = new byte[size];
    for (int index = 0; index < size; index++) {
      bytes[index] = list.get(index).byteValue();
    }
    return bytes;
  }

  // Seconds relative to a fixed epoch offset, little-endian in four values
  public static int[] encodeTimestamp(long millis) {
    // Millisecond time is cut to whole seconds and shifted by a fixed offset. The four values are
    // its bytes, lowest first, so a seconds value of 0x01020304 gives [4, 3, 2, 1].
    long seconds = (millis / 1000) - 946656000;
    int[] values = new int[4];
    for (int index = 0; index < 4; index++) {
      values[index] = ((int) (seconds >> (index * 8))) & 255;
    }
    return values;
  }

  public static int[] bytesToIntArray(byte[] bytes) {
    if (bytes == null) {
      return null;
    }
    int[] values = new int[bytes.length];
    for (int index = 0; index < bytes.length; index++) {
      // Bytes are sign-extended, so 0xFF becomes −1, unlike the masking in combineBytes.
      values[index] = bytes[index];
    }
    return values;
  }

  /**
   * Levels 1–7 map to steadily smaller tolerances from 0.5 down to 0.005; any other level gives 0.
   */
  public static double getToleranceByLevel(int level) {
    switch (level) {
      case 1:
        return 0.5d;
      case 2:
        return 0.2d;
      case 3:
        return 0.1d;
      case 4:
        return 0.05d;
      case 5:
        return 0.02d;
      case 6:
        return 0.01d;
      case 7:
        return 0.005d;
      default:
        return 0.0d;
    }
  }

  public static File getDataDir() {
    File file = new File(Environment.getExternalStorageDirectory() + "/samplevendor/data");
    // The result of mkdirs is not checked, so the returned directory may still not exist, for
    // example without storage permission.
    if (!file.exists()) {
      file.mkdirs();
    }
    return file;
  }

  public static String getSdkFilePath(Context context) {
    // Path under the app's internal files directory; hasSdkFile checks this same path.
    return context.getFilesDir() + "/qnSDK/sdk.txt";
  }

  public static String formatUuid(String str) {
    // Inputs shorter than 20 characters are logged and give "".
    if (TextUtils.isEmpty(str) || str.length() < 20) {
      Logger2.logTagged("ConvertUtils", "" + str);
      return "";
    }
    StringBuilder sb = new StringBuilder(str);
    // Each insert lengthens the string, so positions 13, 18 and 23 count the hyphens already
    // added. A 32-character hex string therefore becomes the 8-4-4-4-12 form.
    sb.insert(8, "-");
    sb.insert(13, "-");
    sb.insert(18, "-");
    sb.insert(23, "-");
    return sb.toString();
  }

  public static String bytesToHexString(byte[] bytes) {
    // Null or empty input gives ""; otherwise each byte is formatted in turn and appended with no
    // separator.
    if (bytes == null || bytes.length == 0) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) {
      sb.append(String.format("", Byte.valueOf(b)));
    }
    return sb.toString();
  }

  public static boolean equalsSafe(Object a, Object b) {
    // Null-tolerant equality: two nulls are equal; otherwise the first argument's equals decides.
    return a == null ? b == null : a.equals(b);
  }

  /**
   * Same layout and checksum as buildPacketWithSum: header, total length, command, payload, then
   * the wrapping sum of all earlier bytes.
   */
  public static byte[] buildPacket(int header, int command, int... payload) {
    int length = payload.length + 4;
    byte[] packet = new byte[payload.length + 4];
    packet[0] = (byte) header;
    packet[1] = (byte) length;
    packet[2] = (byte) command;
    for (int index = 0; index < payload.length; index++) {
      packet[index + 3] = (byte) payload[index];
    }
    for (int index = 0; index < packet.length - 1; index++) {
      packet[packet.length - 1] = (byte) (packet[packet.length - 1] + packet[index]);
    }
    return packet;
  }

  public static BluetoothAdapter getBluetoothAdapter(Context context) {
    // From API 18 the adapter comes from the BluetoothManager system service, giving null if that
    // service is unavailable. Older versions use the default adapter.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService("bluetooth");
      if (bluetoothManager == null) {
        return null;
      }
      return bluetoothManager.getAdapter();
    }
    return BluetoothAdapter.getDefaultAdapter();
  }

  /**
   * Maps known GATT status codes to labels, for example 133 to "GATT ERROR". An unlisted code such
   * as 5 becomes "UNKNOWN (5)".
   */
  public static String getGattStatusName(int status) {
    if (status != 0) {
      if (status != 1) {
        if (status != 8) {
          if (status != 19) {
            if (status != 22) {
              if (status != 34) {
                if (status != 62) {
                  if (status != 133) {
                    return status != 256 ? "UNKNOWN (" + status + ")" : "GATT CONN CANCEL ";
                  } else {
                    return "GATT ERROR";
                  }
                } else {
                  return "GATT CONN FAIL ESTABLISH";
                }
              } else {
                return "GATT CONN LMP TIMEOUT";
              }
            } else {
              return "GATT CONN TERMINATE LOCAL HOST";
            }
          } else {
            return "GATT CONN TERMINATE PEER USER";
          }
        } else {
          return "GATT CONN TIMEOUT";
        }
      } else {
        return "GATT CONN L2C FAILURE";
      }
    } else {
      return "SUCCESS";
    }
  }

  public static String bytesToHexDump(byte[] bytes) {
    // Same loop as bytesToHexString: null or empty gives "", otherwise each formatted byte is
    // appended in order.
    if (bytes == null || bytes.length == 0) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) {
      sb.append(String.format("", Byte.valueOf(b)));
    }
    return sb.toString();
  }

  public static boolean hasPermission(Context context, String permission) {
    // Delegates to ContextCompat, so the check also works on API levels without runtime
    // permissions.
    return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
  }

  // Sum of the payload bytes (after the three header bytes, excluding the trailing byte)
  public static byte calcChecksum(byte[] bytes) {
    byte sum = 0;
    // Unlike the sum in buildPacket, this skips the first three bytes and the last one. For [31,
    // 5, 2, 7, x] the result is 7; arrays shorter than four bytes give 0.
    for (int index = 0; index < bytes.length - 4; index++) {
      sum = (byte) ((sum + bytes[index + 3]) & 255);
    }
    return sum;
  }

  public static Date getDateYearsAgo(int years) {
    // Keeps the current month, day and time of day and moves only the year back.
    Calendar instance = Calendar.getInstance();
    instance.set(Calendar.YEAR, instance.get(Calendar.YEAR) - years);
    return instance.getTime();
  }

  public static boolean isLocationPermissionGranted(Context context) {
    // Below API 23 permissions are granted at install, so this is true. From API 23 both coarse
    // and fine location must be granted.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION") && hasPermission(context, "android.permission.ACCESS_FINE_LOCATION");
  }

  // Maps 2 -> 2, 4 -> 3, 8 -> 2, anything else -> 1
  public static int mapFlagToLevel(int flag) {
    // Starts at 2, which covers flags 2 and 8; flag 4 changes it to 3 and every other flag to 1.
    int level = 2;
    if (flag != 2) {
      if (flag != 4) {
        if (flag != 8) {
          level = 1;
        }
      } else {
        level = 3;
      }
    }
    return level;
  }

  public static boolean isBluetoothEnabled(Context context) {
    BluetoothAdapter bluetoothAdapter = getBluetoothAdapter(context);
    // A null adapter gives false; an adapter that is still turning on already counts as enabled.
    return bluetoothAdapter != null && (bluetoothAdapter.isEnabled() || bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON);
  }

  public static boolean isLocationEnabled(Context context) {
    boolean enabled = false;
    // Below API 23 this always reports true. From API 23, either the GPS or the network provider
    // being enabled is enough.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      LocationManager locationManager = (LocationManager) context.getSystemService("location");
      boolean gpsEnabled = locationManager.isProviderEnabled("gps");
      boolean networkEnabled = locationManager.isProviderEnabled("network");
      if (gpsEnabled || networkEnabled) {
        enabled = true;
      }
      return enabled;
    }
    return true;
  }

  public static boolean isBleSupported(Context context) {
    // All three must hold: the BLE system feature, a non-null adapter, and API 18 or higher.
    return context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le") && getBluetoothAdapter(context) != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
  }
}
