/*
 * Builds a snapshot of the device when constructed. Identifiers and SIM details come from
 * TelephonyManager, model and CPU data from Build, and hardware and network figures from Utils.
 * The channel id comes from the first entry that the configurations dao parses out of the raw
 * configurations resource. All the work happens in the constructor, which needs App.daoManager
 * ready beforehand; after that the fields are only read or overwritten through the getters and
 * setters.
 */
package com.torlevel.assistant.model;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.dao.ConfigurationsDao;
import com.torlevel.assistant.util.CodecUtil;
import com.torlevel.assistant.util.Utils;

import java.io.InputStream;
import java.util.List;

public class DeviceInfo {
	
	/**
	 * Every field starts as an empty string, but telephony values assigned in the constructor can
	 * replace that with null.
	 */
	private String deviceId="";
	private String operations ="";
	private String channelId="";
	private String model="";				//机型
	/**
	 * The constructor never changes this field, so it stays "android" unless setOsType is called.
	 */
	private String osType="android";
	private String osVersion="";			//操作系统版本
	private String manufacturer ="";		//设备厂商
	private String imei="";				//设备imei号
	private String iccid="";
	private String imsi="";
	private String cpu ="";					//cpu型号
	private String telphone="";
	private String hz="";				
	private String ram = "";				//运行内存
	private String rom = "";				//机身内存
	private String networkType ="";			//客户端网络类型
	private String root ="";				//0：未ROOT过 1：ROOT过
	
	private ConfigurationsDao dao;
	private List<Configurations> config;
	private InputStream xml;

	public DeviceInfo(Context context)  {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		
		dao = App.daoManager.getConfigurationsDao();
		xml = context.getResources().openRawResource(R.raw.configurations);
		try {
			// A parse failure is only printed; config then stays null, and the config.get(0) call
			// below throws.
			config = dao.getConfigs(xml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// deviceId is the CodecUtil MD5 of the MAC address string that Utils returns, not the raw
		// address.
		deviceId = CodecUtil.MD5(Utils.getMacAddress(context));
		operations = Utils.getOperators(tm);
		// Only the first parsed entry is read, so the list must hold at least one Configurations.
		channelId = config.get(0).getChannel_id();
		telphone = tm.getLine1Number();
		model = android.os.Build.MODEL;
		manufacturer = android.os.Build.MANUFACTURER;
		imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		imsi = tm.getSubscriberId();
		iccid = tm.getSimSerialNumber();
		// For a release of 4.4 this yields Android_4.4.
		osVersion = "Android_" + android.os.Build.VERSION.RELEASE;
		cpu = Build.CPU_ABI;
		hz = Utils.getMaxCpuFreq();
		// ram and rom are stored as text already formatted by Utils.formatSize, not as numbers.
		ram = Utils.formatSize(Utils.getTotalMemory());
		rom = Utils.formatSize(Utils.getTotalInternalMemorySize());
		networkType = Utils.getNetworkType(context);
		// Maps the boolean from Utils.getRootAuth to "1" when true and "0" when false.
		root = Utils.getRootAuth() ? "1" : "0";
	}
	
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}

	public String getOsType() {
		return osType;
	}
	public void setOsType(String osType) {
		this.osType = osType;
	}
	
	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}
	
	public String getOperations() {
		return operations;
	}
	public void setOperations(String operations) {
		this.operations = operations;
	}

	public String getManufacturer() {
		return manufacturer;
	}
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	
	public String getIccid() {
		// Unlike the other getters, this one turns a null ICCID into an empty string.
		return iccid == null ? "" : iccid;
	}
	public void setIccid(String iccid) {
		this.iccid = iccid;
	}
	
	public String getImsi() {
		return imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
		
	public String getCpu() {
		return cpu;
	}
	public void setCpu(String cpu) {
		this.cpu = cpu;
	}
	
	public String getTelphone() {
		return telphone;
	}
	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}
	
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	
	public String getHz() {
		return hz;
	}
	public void setHz(String hz) {
		this.hz = hz;
	}
	
	public String getRam() {
		return ram;
	}
	public void setRam(String ram) {
		this.ram = ram;
	}
	
	public String getRom() {
		return rom;
	}
	public void setRom(String rom) {
		this.rom = rom;
	}
	
	public String getNetworkType() {
		return networkType;
	}
	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public String getRoot() {
		return root;
	}
	public void setRoot(String root) {
		this.root = root;
	}
	
}
