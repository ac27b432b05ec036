/*
 * Builds byte frames for a scale's user, time and feature commands and sends each one through the
 * command sink. Each public method writes one or more CommandData frames by casting the sink to
 * ScaleGattProfile, so the sink passed to the constructor must be of that type. All methods except
 * readBodyFeatures first build a byte list, convert it to the payload and log it as a hex dump.
 * Multi-byte numbers are written low byte first. deleteUser and setUserInfo call accessUser first,
 * so their frames always follow an access frame for the same user.
 */
package app.wsp.send;

import app.ble.scale.CommandSink;
import app.ble.scale.ScaleGattProfile;
import app.ble.util.Logger2;
import app.fhr.data.ScaleBleUtils;
import app.scale.protocol.CommandData;

import com.dravanex.scale.wsp.model.send.UserInfo;
import com.dravanex.scale.wsp.model.send.VisitUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class WspSendManager {
    /**
     * Public, and cast to ScaleGattProfile on every write, so replacing it with a sink of another
     * type makes the next send throw ClassCastException.
     */
    public CommandSink commandSink;


    public WspSendManager(CommandSink commandSink) {
        this.commandSink = commandSink;
    }
    /**
     * The frame is opcode 0x01 followed by the low 16 bits of the mode, low byte first. For
     * example, registerMode 0x0102 gives 01 02 01. No sequence is set on this frame.
     */
    public void registerUser(int registerMode) {
        CommandData wspCommandData = new CommandData();
        wspCommandData.uuid = "";
        List<Byte> command = new ArrayList<>();
        command.add((byte) 0x01);
        command.add((byte) (registerMode & 0xFF));
        command.add((byte) ((registerMode >> 8) & 0xFF));
        wspCommandData.payload = ScaleBleUtils.listToBytes(command);
        Logger2.log(new Object[]{"WspSendManager", "\u6ce8\u518c\u7528\u6237\u547d\u4ee4:" + ScaleBleUtils.bytesToHexDump(ScaleBleUtils.listToBytes(command))});
        ((ScaleGattProfile)commandSink).write(wspCommandData);
    }

    /**
     * The payload is only the opcode 0x03. The user appears only in the sequence field and in the
     * access frame written just before it. ageOrReservedId is used only by that access frame.
     */
    public void deleteUser(int userId, int ageOrReservedId) {
        // 先访问指定用户，再删除
        accessUser(userId,ageOrReservedId);
        CommandData wspCommandData = new CommandData();
        wspCommandData.sequence = userId;
        wspCommandData.uuid = "";
        List<Byte> command = new ArrayList<>();
        command.add((byte) 0x03);
        wspCommandData.payload = ScaleBleUtils.listToBytes(command);
        Logger2.log(new Object[]{"WspSendManager", "\u5220\u9664\u7528\u6237\u547d\u4ee4:" + ScaleBleUtils.bytesToHexDump(ScaleBleUtils.listToBytes(command))});
        ((ScaleGattProfile)commandSink).write(wspCommandData);
    }

    /**
     * The frame is opcode 0x02, the user byte, then the 16-bit second argument, low byte first.
     * For example, accessUser(3, 300) gives 02 03 2C 01, because 300 is 0x012C.
     */
    public void accessUser(int userId,int ageOrReservedId) {
        CommandData wspCommandData = new CommandData();
        wspCommandData.sequence = userId;
        wspCommandData.uuid = "";
        List<Byte> command = new ArrayList<>();
        command.add((byte) 0x02);
        // Only the low 8 bits of userId are kept, so 260 is sent as 0x04.
        command.add((byte) userId);
        command.add((byte) (ageOrReservedId & 0xFF));
        command.add((byte) ((ageOrReservedId >> 8) & 0xFF));
        wspCommandData.payload = ScaleBleUtils.listToBytes(command);
        Logger2.log(new Object[]{"WspSendManager", "\u8bbf\u95ee\u7528\u6237\u547d\u4ee4:" + ScaleBleUtils.bytesToHexDump(ScaleBleUtils.listToBytes(command))});
        ((ScaleGattProfile)commandSink).write(wspCommandData);
    }


    /**
     * Writes six frames in fixed order: access, gender, height, birthday, age, then algorithm.
     * Each frame's sequence is field a. After the access frame, the other five payloads hold only
     * raw values with no leading opcode byte.
     */
    public void setUserInfo(UserInfo userInfo) {
        Logger2.log(new Object[]{"WspSendManager", "\u8bbe\u7f6e\u7528\u6237\u4fe1\u606f\u5982\u4e0b\u547d\u4ee4"});
        // 唤醒用户
        accessUser(userInfo.a, userInfo.b);

        // 设置性别
        int genderUserId = userInfo.a;
        int gender = userInfo.c;
        CommandData genderData = new CommandData();
        genderData.uuid = "";
        genderData.sequence = genderUserId;
        List<Byte> genderCommand = new ArrayList<>();
        genderCommand.add((byte) gender);
        genderData.payload = ScaleBleUtils.listToBytes(genderCommand);
        Logger2.log(new Object[]{"WspSendManager", "\u8bbe\u7f6e\u7528\u6237\u6027\u522b\u547d\u4ee4:" + ScaleBleUtils.bytesToHexDump(ScaleBleUtils.listToBytes(genderCommand))});
        ((ScaleGattProfile)commandSink).write(genderData);

        // 处理身高范围
        int heightUserId = userInfo.a;
        int height = userInfo.d;
        // Heights outside 80 to 240 are logged and then clamped before encoding. For example, 250
        // becomes 240 and is sent as F0 00, while 175 goes out unchanged as AF 00.
        if (height < 80) {
            Logger2.log(new Object[]{"WspSendManager", "\u8bbe\u7f6e\u7528\u6237\u8eab\u9ad8\uff0c\u7528\u6237\u8eab\u9ad8\u4e3a" + height + ""});
            height = 80;
        } else if (height > 240) {
            Logger2.log(new Object[]{"WspSendManager", "\u8bbe\u7f6e\u7528\u6237\u8eab\u9ad8\uff0c\u7528\u6237\u8eab\u9ad8\u4e3a" + height + ""});
            height = 240;
        }
        // 设置身高
        CommandData heightData = new CommandData();
        heightData.sequence = heightUserId;
        heightData.uuid = "";
        List<Byte> heightCommand = new ArrayList<>();
        heightCommand.add((byte) (height & 0xFF));
        heightCommand.add((byte) ((height >> 8) & 0xFF));
        heightData.payload = ScaleBleUtils.listToBytes(heightCommand);
        Logger2.log(new Object[]{"WspSendManager", "\u8bbe\u7f6e\u7528\u6237\u8eab\u9ad8\u547d\u4ee4:" + ScaleBleUtils.bytesToHexDump(ScaleBleUtils.listToBytes(heightCommand))});
        ((ScaleGattProfile)commandSink).write(heightData);

        // 设置出生日期
        int birthdayUserId = userInfo.a;
        Date birthday = userInfo.e;
        CommandData birthdayData = new CommandData();
        birthdayData.sequence = birthdayUserId;
        birthdayData.uuid = "";
        // This calendar uses the default time zone, while syncTime converts to UTC. Calendar.MONTH
        // counts from 0, so one is added to send months 1 to 12.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(birthday);
        int year = calendar.get(Calendar.YEAR); // 年
        int month = calendar.get(Calendar.MONTH) + 1; // 月
        int day = calendar.get(Calendar.DAY_OF_MONTH); // 日
        List<Byte> birthdayCommand = new ArrayList<>();
        // Year bytes go low byte first, so 0x07C6 is sent as C6 07.
        birthdayCommand.add((byte) (year & 0xFF));
        birthdayCommand.add((byte) ((year >> 8) & 0xFF));
        birthdayCommand.add((byte) month);
        birthdayCommand.add((byte) day);
        birthdayData.payload = ScaleBleUtils.listToBytes(birthdayCommand);
        Logger2.log(new Object[]{"WspSendManager", "\u8bbe\u7f6e\u7528\u6237\u51fa\u751f\u65e5\u671f\u547d\u4ee4:" + ScaleBleUtils.bytesToHexDump(ScaleBleUtils.listToBytes(birthdayCommand))});
        ((ScaleGattProfile)commandSink).write(birthdayData);

        // 处理年龄范围
        int ageUserId = userInfo.a;
        int age = userInfo.f;
        // Ages outside 3 to 80 are logged and then clamped, so 2 becomes 3 and 90 becomes 80. The
        // result always fits in the single byte sent.
        if (age < 3) {
            Logger2.log(new Object[]{"WspSendManager", "\u8bbe\u7f6e\u7528\u6237\u5e74\u9f84\uff0c\u7528\u6237\u5e74\u9f84\u4e3a" + age + ""});
            age = 3;
        } else if (age > 80) {
            Logger2.log(new Object[]{"WspSendManager", "\u8bbe\u7f6e\u7528\u6237\u5e74\u9f84\uff0c\u7528\u6237\u5e74\u9f84\u4e3a" + age + ""});
            age = 80;
        }
        // 设置年龄
        CommandData ageData = new CommandData();
        ageData.sequence = ageUserId;
        ageData.uuid = "";
        List<Byte> ageCommand = new ArrayList<>();
        ageCommand.add((byte) age);
        ageData.payload = ScaleBleUtils.listToBytes(ageCommand);
        Logger2.log(new Object[]{"WspSendManager", "\u8bbe\u7f6e\u7528\u6237\u5e74\u9f84\u547d\u4ee4:" + ScaleBleUtils.bytesToHexDump(ScaleBleUtils.listToBytes(ageCommand))});
        ((ScaleGattProfile)commandSink).write(ageData);

        // 设置算法
        int algorithmUserId = userInfo.a;
        int algorithmType = userInfo.g;
        int algorithmValue = userInfo.h;
        CommandData algorithmData = new CommandData();
        algorithmData.sequence = algorithmUserId;
        algorithmData.uuid = "";
        List<Byte> algorithmCommand = new ArrayList<>();
        // Type comes first, then value, and each keeps only its low 8 bits.
        algorithmCommand.add((byte) algorithmType);
        algorithmCommand.add((byte) algorithmValue);
        algorithmData.payload = ScaleBleUtils.listToBytes(algorithmCommand);
        Logger2.log(new Object[]{"WspSendManager", "\u8bbe\u7f6e\u7528\u6237\u7b97\u6cd5\u547d\u4ee4:" + ScaleBleUtils.bytesToHexDump(ScaleBleUtils.listToBytes(algorithmCommand))});
        ((ScaleGattProfile)commandSink).write(algorithmData);
    }

    /**
     * Merges all listed users into one 16-bit mask and sends it in a single frame: opcode 0x05,
     * the mask low byte first, then a checksum byte.
     */
    public void deleteUsers(ArrayList<VisitUser> users) {
        CommandData wspCommandData = new CommandData();
        wspCommandData.uuid = "";
        int userId = 0x0000;
        for (VisitUser user : users) {
            // Values of zero or less are skipped, and duplicate values set the same bit again.
            // Values 1 to 16 map to bits 0 to 15, which are the two bytes that get written. For
            // example, users 1 and 3 give mask 0x0005.
            if (user.a > 0) {
                userId |= (1 << (user.a - 1));
            }
        }
        List<Byte> command = new ArrayList<>();
        command.add((byte) 0x05);
        command.add((byte) (userId & 0xFF));
        command.add((byte) ((userId >> 8) & 0xFF));

        // 校验和：前面所有字节之和
        int check = 0;
        // The bytes are summed as signed values, but only the low 8 bits of the sum are appended,
        // which equals the unsigned sum modulo 256. For example, 05 05 00 gives 0A, and an empty
        // list gives 05 00 00 05.
        for (int i = 0; i < command.size(); i++) {
            check += command.get(i);
        }
        command.add((byte)check);

        wspCommandData.payload = ScaleBleUtils.listToBytes(command);
        Logger2.log(new Object[]{"WspSendManager", "\u81ea\u5b9a\u4e49\u534f\u8bae\u5220\u9664\u7528\u6237\u547d\u4ee4:" + ScaleBleUtils.bytesToHexDump(ScaleBleUtils.listToBytes(command))});
        ((ScaleGattProfile)commandSink).write(wspCommandData);
    }

    /**
     * The frame is 10 bytes: the year low byte first, month 1 to 12, day, hour, minute, second,
     * weekday, then two zero bytes.
     */
    public void syncTime(Date time) {
        CommandData wspCommandData = new CommandData();
        wspCommandData.uuid = "";
        List<Byte> command = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        // The time zone is set after setTime, so every field below is read in UTC whatever the
        // device's zone is.
        TimeZone tz = new SimpleTimeZone(0, "UTC");
        calendar.setTimeZone(tz);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        int day = calendar.get(Calendar.DAY_OF_MONTH); // Gets the day of the month (1 to 31)
        int hour = calendar.get(Calendar.HOUR_OF_DAY); // Get hour in 24 hour format
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Subtracting one and turning 0 into 7 gives
        // Monday=1 through Sunday=7.
        int dayOfWeek = week - 1;
        if (dayOfWeek == 0) {
            dayOfWeek = 7;
        }
        command.add((byte) (year & 0xFF));
        command.add((byte) ((year >> 8) & 0xFF));
        command.add((byte) (month + 1));
        command.add((byte) day);
        command.add((byte) hour);
        command.add((byte) minute);
        command.add((byte) second);
        command.add((byte) dayOfWeek);
        command.add((byte) 0);
        command.add((byte) 0);

        wspCommandData.payload = ScaleBleUtils.listToBytes(command);
        Logger2.log(new Object[]{"WspSendManager", "\u540c\u6b65\u65f6\u95f4\u547d\u4ee4:" + ScaleBleUtils.bytesToHexDump(ScaleBleUtils.listToBytes(command))});
        // Logs the instant being sent, in epoch milliseconds, alongside the hex dump.
        Logger2.log(new Object[]{"WspSendManager", "\u540c\u6b65\u65f6\u95f4\u547d\u4ee4:" + calendar.getTime().getTime()});
        ((ScaleGattProfile)commandSink).write(wspCommandData);
    }

    /**
     * Only uuid is assigned; no payload is built or logged, and the frame is written as it stands.
     */
    public void readBodyFeatures() {
        CommandData wspCommandData = new CommandData();
        wspCommandData.uuid = "";

        Logger2.log(new Object[]{"WspSendManager", "\u8bfb\u53d6\u4eba\u4f53\u6210\u5206\u652f\u6301\u7279\u5f81\u547d\u4ee4"});
        ((ScaleGattProfile)commandSink).write(wspCommandData);
    }


}
