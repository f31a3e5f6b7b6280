/*
 * Wraps one static Otto bus shared by the whole process, together with the event classes posted on
 * it. post, register and unregister are its only public entry points. Each event carries an int id
 * built from a base for its family, so a subscriber to one class can switch on getId to tell the
 * callbacks apart. The bus uses ThreadEnforcer.ANY, so any thread may post or register.
 */
package com.fenranex.aconyx.mcf.screenshare;

import com.belrazo.meetsdk.Participant;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;

public final class MeetBusProvider {
    private static final int EVENT_ID_MEET_SELF_START = 0x100;
    private static final int EVENT_ID_MEET_SHARE_START = 0x200;
    private static final int EVENT_ID_MEET_BOARD_START = 0x300;
    private static final int EVENT_ID_MEET_ROSTER_START = 0x400;

    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);
    /**
     * Records registered objects, so a repeated register, or an unregister of an object not in the
     * list, does nothing instead of reaching the bus; lookups use equals.
     */
    private static ArrayList<Object> mListeners = new ArrayList<>();

    private static Bus getInstance() {
        return BUS;
    }

    public static void post(Object evt) {
        getInstance().post(evt);
    }

    public static void register(Object obj) {
        if (mListeners.indexOf(obj) == -1) {
            getInstance().register(obj);
            mListeners.add(obj);

        }
    }

    public static void unregister(Object obj) {
        if(mListeners.indexOf(obj) != -1) {
            getInstance().unregister(obj);
            mListeners.remove(obj);
        }
    }

    private MeetBusProvider() {

    }



    public static class MeetSelfEvent extends AbsMeetEvent {

        /**
         * 0x100 + 1 gives 0x101 (257).
         */
        public final static int Callback_onMeetEnded = EVENT_ID_MEET_SELF_START + 1;

        public Object param1;
        public Object param2;

        public MeetSelfEvent(int id) {
            super(id);
        }
    }

    public static class MeetShareEvent extends AbsMeetEvent {

        /**
         * From the share base 0x200 these are 0x207 and 0x208 (519 and 520), outside the self and
         * roster ranges.
         */
        public final static int Callback_onScreenShareStarted = EVENT_ID_MEET_SHARE_START + 7;
        public final static int Callback_onScreenShareStopped = EVENT_ID_MEET_SHARE_START + 8;

        public Object param1;
        public Object param2;
        public Object param3;

        public MeetShareEvent(int id) {
            super(id);
        }
    }

    public static class MeetRosterEvent extends AbsMeetEvent {

        /**
         * From base 0x400 these run 0x401 to 0x404 (1025 to 1028).
         */
        public final static int Callback_onUserRosterEnter = EVENT_ID_MEET_ROSTER_START + 1;
        public final static int Callback_onUserRosterUpdated = EVENT_ID_MEET_ROSTER_START + 2;
        public final static int Callback_onUserRosterLeft = EVENT_ID_MEET_ROSTER_START + 3;
        public final static int Callback_onPresenterChanged = EVENT_ID_MEET_ROSTER_START + 4;
        public Participant roster;
        public Object param1;

        public MeetRosterEvent(int id) {
            super(id);
        }
    }

    /**
     * Base of the event classes: the id is fixed at construction, and the tag can be set freely by
     * whoever posts the event.
     */
    private static class AbsMeetEvent {
        private Object tag;
        private int id;

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public Object getTag() {
            return tag;
        }

        public int getId() {
            return this.id;
        }

        protected AbsMeetEvent(int id) {
            this.id = id;
        }
    }

}
