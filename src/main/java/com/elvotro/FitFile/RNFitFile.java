/*
 * Builds a minimal FIT activity file from a start and an end time, both given in seconds since the
 * Unix epoch, and resolves a React promise with the file name. createFitFile puts the messages in
 * a list in a fixed order: timer start event, developer data id, field description, one record,
 * timer stop event, one lap, one session, one activity. CreateActivityFile then writes a file id
 * and a device info message ahead of that list through a FileEncoder. Any exception thrown along
 * the way, including one the encoder throws on, rejects the promise.
 */
package com.elvotro.FitFile;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.garmin.fit.ActivityMesg;
import com.garmin.fit.DateTime;
import com.garmin.fit.DeveloperDataIdMesg;
import com.garmin.fit.DeviceInfoMesg;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.FieldDescriptionMesg;
import com.garmin.fit.File;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.FitBaseType;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.LapMesg;
import com.garmin.fit.Manufacturer;
import com.garmin.fit.Mesg;
import com.garmin.fit.MesgNum;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.Sport;
import com.garmin.fit.SubSport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

public class RNFitFile extends ReactContextBaseJavaModule {

    /**
     * The constructor is package-private, so only code in this package can create the module.
     */
    RNFitFile(ReactApplicationContext reactContext) {super(reactContext);}

    /**
     * Callable from JavaScript; the promise resolves with fileName once the file is closed, or
     * rejects with the exception.
     */
    @ReactMethod
    public void createFitFile(String fileName,int timeStart,int timeEnd,int sport,int subSport,Promise promise){
        try{
            Log.d("createFitFile","createFitFile:start");
            Log.d("createFitFile","timeStart:"+timeStart);
            Log.d("createFitFile","timeEnd:"+timeEnd);
            Log.d("createFitFile","sport:"+sport);
            Log.d("createFitFile","subSport:"+subSport);
            List<Mesg> events = new ArrayList<Mesg>();
            Calendar calendar = Calendar.getInstance();
            Calendar calendarEnd = Calendar.getInstance();
            // The L suffix makes the product a long; int multiplication would overflow for any
            // value above 2147483 seconds, such as 1600000000.
            calendar.setTimeInMillis(timeStart * 1000L);
            calendarEnd.setTimeInMillis(timeEnd * 1000L);
            Date dateStart = calendar.getTime();
            Date dateEnd = calendarEnd.getTime();
            //开始时间
            DateTime startTime = new DateTime(dateStart);
            //结束时间
            DateTime endTime = new DateTime(dateEnd);
            //事件消息，表示开始记录
            EventMesg eventMesg = new EventMesg();
            // The start event, stop event, lap, session and activity share the same two DateTime
            // values, so they all agree on the start and end times.
            eventMesg.setTimestamp(startTime);
            eventMesg.setEvent(Event.TIMER);
            eventMesg.setEventType(EventType.START);
            events.add(eventMesg);
            //开发者的字段消息
            DeveloperDataIdMesg developerDataIdMesg =new DeveloperDataIdMesg();
            // Sixteen bytes go into the application id one index at a time; the loop bound must
            // match the array length.
            byte[] data = new byte[]{1,1,2,3,5,8,13,21,34,55,89,-112,-23,121,98,-37};
            for (int i =0 ; i < 16 ;i++){
                developerDataIdMesg.setApplicationId(i, data[i]);
            }
            // Developer data index 0 is what links this message to the field description below,
            // which uses the same index.
            developerDataIdMesg.setDeveloperDataIndex((short)0);
            events.add(developerDataIdMesg);
            //字段定义消息
            FieldDescriptionMesg fieldDescriptionMesg =new FieldDescriptionMesg();
            fieldDescriptionMesg.setDeveloperDataIndex((short) 0);
            fieldDescriptionMesg.setFieldDefinitionNumber((short) 1);
            fieldDescriptionMesg.setFitBaseTypeId(FitBaseType.UINT8);
            fieldDescriptionMesg.setFieldName(0,"Heart Rate");
            fieldDescriptionMesg.setUnits(0,"bpm");
            // The developer field is declared as the native heart-rate field of record messages,
            // typed as an unsigned byte with unit bpm.
            fieldDescriptionMesg.setNativeFieldNum((short) RecordMesg.HeartRateFieldNum);
            fieldDescriptionMesg.setNativeMesgNum(MesgNum.RECORD);
            events.add(fieldDescriptionMesg);
            //记录消息
            DateTime recordTime = new DateTime(startTime);
            // Both timestamps count seconds from the same epoch, so the difference is timeEnd
            // minus timeStart: start 1000 and end 4600 give 3600.0.
            float time=(float)(endTime.getTimestamp()-startTime.getTimestamp());
            short heart=0;
            RecordMesg recordMesg = new RecordMesg();
            // The only record sits at the start time with heart rate 0.
            recordMesg.setTimestamp(recordTime);
            recordMesg.setHeartRate(heart);
            events.add(recordMesg);
        //事件消息，表示停止记录
        EventMesg eventMesg2 = new EventMesg();
            // The stop event is stamped at timeEnd, where the timer stops.
            eventMesg2.setTimestamp(endTime);
            eventMesg2.setEvent(Event.TIMER);
            // STOP_ALL ends the timer started by the START event above.
            eventMesg2.setEventType(EventType.STOP_ALL);
            events.add(eventMesg2);
        //分段消息，表示运动中的阶段
        LapMesg lapMesg = new LapMesg();
            // Lap index 0 is the lap the session refers to through first lap index 0 and one lap,
            // so these values must change together.
            lapMesg.setMessageIndex(0);
            lapMesg.setTimestamp(startTime);
            lapMesg.setStartTime(startTime);
            lapMesg.setTotalElapsedTime(time);
            lapMesg.setTotalTimerTime(time);
            events.add(lapMesg);
        //会话消息，表示开始到结束的一段时间
        SessionMesg sessionMesg=new SessionMesg();
            sessionMesg.setMessageIndex(0);
            sessionMesg.setTimestamp(startTime);
            sessionMesg.setStartTime(startTime);
            sessionMesg.setTotalElapsedTime(time);
            sessionMesg.setTotalTimerTime(time);
            // The sport and sub-sport ints from JavaScript are narrowed to short before lookup.
            sessionMesg.setSport(Sport.getByValue((short)sport));
            sessionMesg.setSubSport(SubSport.getByValue((short)subSport));
            sessionMesg.setFirstLapIndex(0);
            sessionMesg.setNumLaps(1);
            events.add(sessionMesg);
        //活动消息
        ActivityMesg activityMesg=new ActivityMesg();
            activityMesg.setTimestamp(startTime);
            activityMesg.setNumSessions(1);
            TimeZone timeZone=TimeZone.getDefault();
            // getOffset returns milliseconds for the default zone at the start instant, including
            // daylight saving; a zone at UTC+8 gives 28800000, so 28800 seconds are added to make
            // the local timestamp.
            long offset=timeZone.getOffset(dateStart.getTime())/1000;
            activityMesg.setLocalTimestamp(startTime.getTimestamp()+offset);
            activityMesg.setTotalTimerTime((float)(endTime.getTimestamp()-startTime.getTimestamp()));
            events.add(activityMesg);
        //生成这个Fit文件
            CreateActivityFile(events,fileName,startTime);
            Log.d("createFitFile","createFitFile:end");
            promise.resolve(fileName);
        }catch (Exception e){
            // The rejection code is the same for every failure, with the exception attached.
            promise.reject("Create Event Error", e);
        }
    }

        /**
         * The file id and device info are written first, then the given messages in list order; on
         * a failed open or close it prints the error and throws it on, so the promise rejects.
         */
        public static void CreateActivityFile(List<Mesg> list, String fileName, DateTime startTime) {
            Log.d("createFitFile","CreateActivityFile:start");
            Log.d("createFitFile","CreateActivityFile:filename:"+fileName);
            Log.d("createFitFile","CreateActivityFile:startTime:"+startTime);
            File type = File.ACTIVITY;
            //使用随机数，表示设备id
            int serialNumber = new Random().nextInt();
            FileIdMesg fileIdMesg = new FileIdMesg();
            fileIdMesg.setType(type);
            fileIdMesg.setTimeCreated(startTime);
            DeviceInfoMesg deviceInfoMesg=new DeviceInfoMesg();
            deviceInfoMesg.setDeviceIndex((short)0);
            deviceInfoMesg.setManufacturer(Manufacturer.DEVELOPMENT);
            deviceInfoMesg.setProduct(0);
            deviceInfoMesg.setProductName("Demo Fitness");
            deviceInfoMesg.setSerialNumber((long)serialNumber);
            deviceInfoMesg.setSoftwareVersion(1.0f);
            deviceInfoMesg.setTimestamp(startTime);
            FileEncoder encode;
            try {
                Log.d("RNFitFile","CreateActivityFile:FileEncoder");
                // fileName is used as a filesystem path, and the file is written with FIT protocol
                // version 2.0.
                encode = new FileEncoder(new java.io.File(fileName), Fit.ProtocolVersion.V2_0);
            }
            catch (FitRuntimeException e) {
                System.err.println("Error opening file " + fileName);
                e.printStackTrace();
                throw e;
            }
            // FIT readers expect the file id as the first message, which is why it precedes the
            // list.
            encode.write(fileIdMesg);
            encode.write(deviceInfoMesg);
            for(Mesg mesg:list){
                encode.write(mesg);
            }
            try {
                // The file is only complete once close returns.
                encode.close();
            }
            catch (FitRuntimeException e) {
                System.err.println("Error closing encode.");
                e.printStackTrace();
                throw e;
            }
            System.out.println("Encoded FIT Activity file " + fileName);
            Log.d("RNFitFile","CreateActivityFile:end");
    }

    @Override
    public String getName() {
        // JavaScript reaches the module under this name.
        return "RNFitFile";
    }

}
