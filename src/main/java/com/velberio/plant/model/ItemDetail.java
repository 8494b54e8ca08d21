/*
 * Holds the full set of descriptive attributes for a plant item on top of the base Item data, and
 * moves them through an Android Parcel and a JSONObject. The Parcel constructor and writeToParcel
 * must stay in lockstep. Each handles Item first, then eleven strings, then three ints, in the
 * same sequence. parse also calls Item.parse first, then fills each field from a short JSON key
 * through the EParceble helpers.
 */
package com.velberio.plant.model;

import android.os.Parcel;

import com.velberio.core.EParceble;

import org.json.JSONObject;

public class ItemDetail extends Item {

	private String group;
	private String family;

	private String duration;

	private String growthHabit;

	private String division;
	private String usNative;
	
	private String stateDistribution;
	
	/**
	 * The counts are plain ints, so on a fresh instance they stay zero until parse, the Parcel
	 * constructor or a setter sets them.
	 */
	private int numOfSpecies;
	
	private int numOfPhotos;
	
	private int numOfNotes;
	
	private String shadeTolerance;
	private String phLow;
	private String phHigh;
	private String droughtTolerance;

	/**
	 * Leaves every field unset so that parse or the setters can fill it afterwards.
	 */
	public ItemDetail() {
		super();
	}

	public ItemDetail(Parcel source) {
		// Item's fields are read first because writeToParcel writes them first; this object's
		// values then follow in the positions writeToParcel gave them.
		super(source);
		group = source.readString();
		family = source.readString();
		duration = source.readString();
		growthHabit = source.readString();
		division = source.readString();
		usNative = source.readString();
		stateDistribution = source.readString();
		
		// The tolerance and pH strings follow stateDistribution in the stream, not the field
		// declaration order. A new field must go at the matching spot in both methods, or every
		// later read shifts.
		shadeTolerance = source.readString();
		phLow = source.readString();
		phHigh = source.readString();
		droughtTolerance = source.readString();
		
		numOfSpecies = source.readInt();
		numOfPhotos = source.readInt();
		numOfNotes = source.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(group);
		dest.writeString(family);
		dest.writeString(duration);
		dest.writeString(growthHabit);
		dest.writeString(division);
		dest.writeString(usNative);
		dest.writeString(stateDistribution);
		
		dest.writeString(shadeTolerance);
		dest.writeString(phLow);
		dest.writeString(phHigh);
		dest.writeString(droughtTolerance);
		
		dest.writeInt(numOfSpecies);
		dest.writeInt(numOfPhotos);
		dest.writeInt(numOfNotes);
	}

	@Override
	public void parse(JSONObject json) throws Exception {
		// Item's keys are parsed before the detail keys. Any Exception propagates to the caller
		// and may leave the object partly filled.
		super.parse(json);
		group = EParceble.getString(json, "gr");
		family = EParceble.getString(json, "fa");
		duration = EParceble.getString(json, "du");
		growthHabit = EParceble.getString(json, "gH");
		division = EParceble.getString(json, "di");
		usNative = EParceble.getString(json, "usN");
		stateDistribution = EParceble.getString(json, "sD");
		
		shadeTolerance = EParceble.getString(json, "sT");
		phLow = EParceble.getString(json, "phL");
		phHigh = EParceble.getString(json, "phH");
		droughtTolerance = EParceble.getString(json, "dT");
		
		numOfSpecies = EParceble.getInt(json, "num");
		numOfPhotos = EParceble.getInt(json, "nP");
		numOfNotes = EParceble.getInt(json, "nN");
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	/**
	 * Overrides Item's family accessors so they read and write this class's own family field.
	 */
	@Override
	public String getFamily() {
		return family;
	}

	@Override
	public void setFamily(String family) {
		this.family = family;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getGrowthHabit() {
		return growthHabit;
	}

	public void setGrowthHabit(String growthHabit) {
		this.growthHabit = growthHabit;
	}

	public String getDivision() {
		return division;
	}

	public void setDivision(String division) {
		this.division = division;
	}

	public String getUsNative() {
		return usNative;
	}

	public void setUsNative(String usNative) {
		this.usNative = usNative;
	}

	public String getStateDistribution() {
		return stateDistribution;
	}

	public void setStateDistribution(String stateDistribution) {
		this.stateDistribution = stateDistribution;
	}

	public int getNumOfSpecies() {
		return numOfSpecies;
	}

	public void setNumOfSpecies(int numOfSpecies) {
		this.numOfSpecies = numOfSpecies;
	}

	public int getNumOfPhotos() {
		return numOfPhotos;
	}

	public void setNumOfPhotos(int numOfPhotos) {
		this.numOfPhotos = numOfPhotos;
	}

	public int getNumOfNotes() {
		return numOfNotes;
	}

	public void setNumOfNotes(int numOfNotes) {
		this.numOfNotes = numOfNotes;
	}

	public String getShadeTolerance() {
		return shadeTolerance;
	}

	public void setShadeTolerance(String shadeTolerance) {
		this.shadeTolerance = shadeTolerance;
	}

	public String getPhLow() {
		return phLow;
	}

	public void setPhLow(String phLow) {
		this.phLow = phLow;
	}

	public String getPhHigh() {
		return phHigh;
	}

	public void setPhHigh(String phHigh) {
		this.phHigh = phHigh;
	}

	public String getDroughtTolerance() {
		return droughtTolerance;
	}

	public void setDroughtTolerance(String droughtTolerance) {
		this.droughtTolerance = droughtTolerance;
	}
}
