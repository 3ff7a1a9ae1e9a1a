/*
 * Fills every declared String field of a user record from a JSONObject or a Map by matching each
 * field name to a key through reflection. storagePreferences then copies chosen fields to DataUtil
 * under fixed keys, skipping values that are null or the text "null". The remaining members are
 * plain getters and setters that touch only the fields.
 */
package com.example.xicheba.unit;

import android.util.Log;

import com.example.xicheba.utils.DataUtil;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;

public class UserInfo {
    String id;
    String pwd;
    String user;
    String name;
    String regtime;
    String regtimes;
    String accountvalide;
    String accountvalides;
    String balance;
    String balances;
    String flage;
    String licenseplateno;
    String vehicleframeno;
    String province;
    String city;
    String address;
    String reserve7;
    String vehicleprovince;
    String vehiclecity;
    String vehicletype;
    String engineno;
    String sex;
    String headpath;

    public UserInfo(JSONObject infor){
        // getDeclaredFields returns only this class's fields, so each field name must equal its
        // key exactly; the class itself makes the call, so package-private fields can be set
        // without setAccessible.
        Field[] fields = this.getClass().getDeclaredFields();
        for(int i=0;i<fields.length;i++){
            // A missing key makes getString throw JSONException, and the per-field catch leaves
            // that one field null while the loop goes on with the rest.
            try{
                fields[i].set(this, infor.getString(fields[i].getName()));
            }catch (Exception e){
                e.printStackTrace();
                Log.d("UserInfo", e.toString());
            }
        }
    }

    public UserInfo(Map<String,Object> infor){
        Field[] fields = this.getClass().getDeclaredFields();
        for(int i=0;i<fields.length;i++){
            try{
                // A missing key sets the field to null without an exception, while a value that is
                // not a String makes set throw IllegalArgumentException, which is caught and
                // leaves the field unset.
                fields[i].set(this, infor.get(fields[i].getName()));
            }catch (Exception e){   
                e.printStackTrace();
                Log.d("UserInfo", e.toString());
            }
        }
    }


    public void storagePreferences(){
        setValue("USERINFO_NAME",getName());
        setValue("USERINFO_SEX",getSex());
        setValue("USERINFO_HEAD_PATH",getHeadpath());
        setValue("CARINFO_PROVINCE",getVehicleprovince());
        setValue("CARINFO_CITY",getVehiclecity());
        setValue("CARINFO_PLATE_NUM",getLicenseplateno());
        setValue("CARINFO_VEHICLE_ID_NUM",getVehicleframeno());  
        setValue("CARINFO_ENGINE_NUM",getEngineno());
        // Only a type split by "-" into exactly three parts stores brand, series and car: "A-B-C"
        // stores A, B and C, while "A-B" or "A-B-C-D" stores none. "A-B-" splits to two parts,
        // because split drops trailing empty strings.
        if(getVehicletype() != null && getVehicletype().contains("-")){
            String[] brandes = getVehicletype().split("-");
            if(brandes.length == 3){
                 setValue("CARINFO_BRANDE_NAME",brandes[0]);
                 setValue("CARINFO_BRANDE_SERIRS_NAME",brandes[1]);
                 setValue("CARINFO_BRANDE_CRA_NAME",brandes[2]);
            }
        }
        setValue("USER_PROVINCE",getProvince());
        setValue("USER_CITY",getCity());
        setValue("LOCATION_STREET",getAddress());
    }

    private void setValue(String key,String value){
        // Skipping here leaves whatever DataUtil already holds under that key unchanged, rather
        // than clearing it.
        if(value == null || value.equals("null")){
            return ;
        }
        DataUtil.setData(key,value);
        Log.d("UserInfo","key:"+key+",value:"+value);
    }


	/**
	 * Setters only assign fields; nothing reaches DataUtil until storagePreferences runs again.
	 */
	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	public String getPwd() {
		return pwd;
	}


	public void setPwd(String pwd) {
		this.pwd = pwd;
	}


	public String getUser() {
		return user;
	}


	public void setUser(String user) {
		this.user = user;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getRegtime() {
		return regtime;
	}


	public void setRegtime(String regtime) {
		this.regtime = regtime;
	}


	public String getRegtimes() {
		return regtimes;
	}


	public void setRegtimes(String regtimes) {
		this.regtimes = regtimes;
	}


	public String getAccountvalide() {
		return accountvalide;
	}


	public void setAccountvalide(String accountvalide) {
		this.accountvalide = accountvalide;
	}


	public String getAccountvalides() {
		return accountvalides;
	}


	public void setAccountvalides(String accountvalides) {
		this.accountvalides = accountvalides;
	}


	public String getBalance() {
		return balance;
	}


	public void setBalance(String balance) {
		this.balance = balance;
	}


	public String getBalances() {
		return balances;
	}


	public void setBalances(String balances) {
		this.balances = balances;
	}


	public String getFlage() {
		return flage;
	}


	public void setFlage(String flage) {
		this.flage = flage;
	}


	public String getLicenseplateno() {
		return licenseplateno;
	}


	public void setLicenseplateno(String licenseplateno) {
		this.licenseplateno = licenseplateno;
	}


	public String getVehicleframeno() {
		return vehicleframeno;
	}


	public void setVehicleframeno(String vehicleframeno) {
		this.vehicleframeno = vehicleframeno;
	}


	public String getProvince() {
		return province;
	}


	public void setProvince(String province) {
		this.province = province;
	}


	public String getCity() {
		return city;
	}


	public void setCity(String city) {
		this.city = city;
	}


	public String getAddress() {
		return address;
	}


	public void setAddress(String address) {
		this.address = address;
	}


	public String getReserve7() {
		return reserve7;
	}


	public void setReserve7(String reserve7) {
		this.reserve7 = reserve7;
	}


	public String getVehicleprovince() {
		return vehicleprovince;
	}


	public void setVehicleprovince(String vehicleprovince) {
		this.vehicleprovince = vehicleprovince;
	}


	public String getVehiclecity() {
		return vehiclecity;
	}


	public void setVehiclecity(String vehiclecity) {
		this.vehiclecity = vehiclecity;
	}


	/**
	 * storagePreferences reads this value back, expecting brand, series and car name joined by
	 * "-".
	 */
	public String getVehicletype() {
		return vehicletype;
	}


	public void setVehicletype(String vehicletype) {
		this.vehicletype = vehicletype;
	}


	public String getEngineno() {
		return engineno;
	}


	public void setEngineno(String engineno) {
		this.engineno = engineno;
	}


	public String getSex() {
		return sex;
	}


	public void setSex(String sex) {
		this.sex = sex;
	}


	public String getHeadpath() {
		return headpath;
	}


	public void setHeadpath(String headpath) {
		this.headpath = headpath;
	} 
}
