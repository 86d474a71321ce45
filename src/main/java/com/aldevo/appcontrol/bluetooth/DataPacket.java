/*
 * Byte constants for the car protocol: a header, status codes, and grouped codes for commands,
 * lock states, message types, warning types and the auto-lock flag. Values above 0x7f need the
 * (byte) cast and are negative in Java; for example, (byte) 0xcd is -51.
 */
package com.aldevo.appcontrol.bluetooth;

/**
 * 
 * 数据包
 * 
 */
public class DataPacket {

	public static final byte HEADER = (byte) 0xcd;
	
	public static final byte STATUS_OK = (byte) 0x00;
	public static final byte STATUS_ERR = (byte) 0x01;
	
	
	public static class Command{
		public final static byte FIND_CAR = (byte) 0xc4;//寻车
		public final static byte OPEN_TAILBOX = (byte) 0xc3;//开尾箱
		public final static byte UNLOCK = (byte) 0xc2;//解锁
		public final static byte LOCK = (byte) 0xc1;//上锁
		public final static byte START = (byte) 0xc5;//启动
		public final static byte STOP = (byte) 0xc6;//熄火
		
	}
	public static class LockStatus{
		/**
		 * 0xff lies outside both lock values and marks a state not yet known; BleHelper resets to
		 * it on disconnect.
		 */
		public final static byte UNKNOWN = (byte) 0xff;//状态未知
		
		public final static byte UNLOCK = (byte) 0xa2;
		public final static byte LOCK = (byte) 0xa1;
	}
	public static class MsgType{
		public final static byte LOGIN = (byte) 0x0a;//登录 主要用于验证身份：设备第一次连接中控盒的第一条命令
		public final static byte CHANGE_PWD = (byte) 0x0b;//修改密码
		public final static byte CHANGE_NAME = (byte) 0x0c;//修改名称
		public final static byte CONTROL = (byte) 0x0d;//蓝牙给中控盒发出控制命令
		public final static byte WARNNING = (byte) 0x0e;//中控盒给蓝牙告警信息
		public final static byte AUTO_LOCK = (byte) 0x0f;//自动锁车
		/**
		 * Same value as LockStatus.LOCK (0xa1), so a byte must be read within its group to tell
		 * the two apart.
		 */
		public final static byte ENGINE_STATUS = (byte) 0xa1;//引擎状态
	}
	
	public static class WarnningType{
		public final static byte DOOR_OPEN = (byte) 0xe1;//车门开启
		public final static byte TRUNK_OPEN = (byte) 0xe2;//尾箱开启
		public final static byte SHOCK = (byte) 0xe3;//震动
		public final static byte ENGINE = (byte) 0xe4;//发动机
	}
	public static class AutoLockFlag{
		public final static byte ON = (byte) 0x01;//自动锁车功能开始
		public final static byte OFF = (byte) 0x00;//自动锁车功能开始关闭
	}
	
}
