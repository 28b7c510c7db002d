/*
 * Checks RNFitFile.createFitFile: each call builds a new ReactHost, takes the module from it, and
 * a Promise stores what it resolved or rejected in two fields. The first test decodes the written
 * file with the FIT SDK's Decode and checks the session, lap, record, event and field description
 * messages against the arguments. The second test checks that a null name and a path inside a
 * folder that does not exist are both rejected.
 */
package com.elvotro.FitFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvotro.ReactHost;
import com.facebook.react.bridge.Promise;
import com.garmin.fit.Decode;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.FieldDescriptionMesg;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.LapMesg;
import com.garmin.fit.Mesg;
import com.garmin.fit.MesgNum;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.Sport;
import com.garmin.fit.SubSport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RNFitFileTest {
    /**
     * A new folder for each test, deleted afterwards, so written files do not pile up across runs.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The assertions read these right after the call, so the tests depend on createFitFile
     * settling the promise before it returns.
     */
    private Object resolved;
    private Throwable rejected;

    private void createFitFile(String fileName, int start, int end, int sport, int subSport) {
        new ReactHost(false).module(RNFitFile.class).createFitFile(fileName, start, end, sport, subSport, new Promise() {
            public void resolve(Object value) { resolved = value; }
            public void reject(String code, Throwable throwable) { rejected = throwable; }
        });
    }

    @Test
    public void writesActivityThatTheFitSdkDecodes() throws Exception {
        String fileName = new File(folder.getRoot(), "run.fit").getPath();
        // Start and end are 3600 seconds apart, so the session's elapsed time and the lap's timer
        // time are both expected to be 3600.
        createFitFile(fileName, 1700000000, 1700003600, Sport.CYCLING.getValue(), SubSport.INDOOR_CYCLING.getValue());
        assertEquals(fileName, resolved);

        List<Mesg> messages = new ArrayList<>();
        try (InputStream in = new FileInputStream(fileName)) {
            // Decode hands over messages in file order, so eventTypes and eventTimes keep the
            // order in which they were written.
            new Decode().read(in, messages::add);
        }
        List<Short> eventTypes = new ArrayList<>();
        List<Long> eventTimes = new ArrayList<>();
        int records = 0;
        for (Mesg mesg : messages) {
            switch (mesg.getNum()) {
                case MesgNum.SESSION:
                    SessionMesg session = new SessionMesg(mesg);
                    assertEquals(Sport.CYCLING, session.getSport());
                    assertEquals(SubSport.INDOOR_CYCLING, session.getSubSport());
                    // A zero delta demands an exact match.
                    assertEquals(3600f, session.getTotalElapsedTime(), 0f);
                    break;
                case MesgNum.LAP:
                    assertEquals(3600f, new LapMesg(mesg).getTotalTimerTime(), 0f);
                    break;
                case MesgNum.RECORD:
                    records++;
                    // The one record is expected to carry a heart rate of zero.
                    assertEquals(Short.valueOf((short) 0), new RecordMesg(mesg).getHeartRate());
                    break;
                case MesgNum.EVENT:
                    EventMesg event = new EventMesg(mesg);
                    eventTypes.add(event.getEventType().getValue());
                    // Timestamps go back to Unix seconds through Date, so they can be compared
                    // with the start and end arguments.
                    eventTimes.add(event.getTimestamp().getDate().getTime() / 1000);
                    break;
                case MesgNum.FIELD_DESCRIPTION:
                    FieldDescriptionMesg field = new FieldDescriptionMesg(mesg);
                    // The field described at index 0 is expected to be Heart Rate in bpm.
                    assertEquals("Heart Rate", field.getFieldName(0));
                    assertEquals("bpm", field.getUnits(0));
                    break;
            }
        }
        // Exactly one record, then START followed by STOP_ALL, at the start and end times.
        assertEquals(1, records);
        assertEquals(List.of(EventType.START.getValue(), EventType.STOP_ALL.getValue()), eventTypes);
        assertEquals(List.of(1700000000L, 1700003600L), eventTimes);
    }

    @Test
    public void rejectsWhenNoFileCanBeWritten() {
        // A null name must reject and must not resolve.
        createFitFile(null, 1700000000, 1700003600, 1, 0);
        assertNull(resolved);
        assertNotNull(rejected);

        // Reset so the second case's rejection cannot be mistaken for the first; resolved is still
        // null from the first case.
        rejected = null;
        // The parent folder is never created, so writing fails and the rejection must be a
        // FitRuntimeException from the FIT SDK.
        createFitFile(new File(folder.getRoot(), "missing/run.fit").getPath(), 1700000000, 1700003600, 1, 0);
        assertNull(resolved);
        assertTrue(rejected instanceof FitRuntimeException);
    }
}
