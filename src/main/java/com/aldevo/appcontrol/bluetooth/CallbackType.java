/*
 * Integer codes 1000 to 1011 tag the kind of each CallbackData sent to listeners, and
 * getControlMethod maps the six car-command bytes to their codes.
 */
package com.aldevo.appcontrol.bluetooth;

/**
 *
 * 回调的类型 自定义
 *
 */
public class CallbackType {

    public static final int TYPE_LOGIN = 1000;
    public static final int TYPE_CHANGE_PWD = 1001;
    public static final int TYPE_CHANGE_NAME = 1002;
    public static final int TYPE_LOCK = 1003;
    public static final int TYPE_UNLOCK = 1004;
    public static final int TYPE_OPEN_TAILBOX = 1005;
    public static final int TYPE_FIND_CAR = 1006;
    public static final int TYPE_START = 1007;
    public static final int TYPE_STOP = 1008;
    public static final int TYPE_WARNNING = 1009;
    public static final int TYPE_AUTO_LOCK = 1010;
    public static final int TYPE_ENGINE_STATUS = 1011;

    /**
     * Compares the byte against each DataPacket.Command value in turn; for example, 0xc1 (LOCK)
     * gives 1003, and any other byte, including message-type bytes, falls through to 0.
     */
    public static int getControlMethod(byte command) {
        int controlMethod = 0;
        if (command == DataPacket.Command.LOCK) {
            controlMethod = TYPE_LOCK;
        } else if (command == DataPacket.Command.UNLOCK) {
            controlMethod = TYPE_UNLOCK;
        } else if (command == DataPacket.Command.OPEN_TAILBOX) {
            controlMethod = TYPE_OPEN_TAILBOX;
        } else if (command == DataPacket.Command.FIND_CAR) {
            controlMethod = TYPE_FIND_CAR;
        } else if (command == DataPacket.Command.START) {
            controlMethod = TYPE_START;
        } else if (command == DataPacket.Command.STOP) {
            controlMethod = TYPE_STOP;
        }
        return controlMethod;
    }

}
