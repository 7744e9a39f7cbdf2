/*
 * Plain entity stored by FinalDb: the class name Ring is the table, the int id is the
 * autoincrement key, count becomes an INTEGER column and every other field TEXT.
 */
package com.jalnedex.android.zsgg.ui.services;

/**
 * 预约响铃（FinalDb 实体）: lineId 为提醒方式 0 响铃 1 不响铃 2 震动，state 0 未触发 1 已触发，
 * count 为提前站数，stationId 为等车站序号（从 1 起）
 */
public class Ring {
	/**
	 * Zero until FinalDb.save writes back the generated row id; update and delete match rows by
	 * it.
	 */
	private int id;
	private String xlName;
	private String routeid;
	private String origin_terminus;
	private String dcxName;
	private String model;
	private String jutxName;
	private String link;
	private String lineId;
	private String state;
	/**
	 * Stored as INTEGER, so a FinalDb where clause compares it numerically.
	 */
	private int count;
	/**
	 * Being a String, it is a TEXT column and compares as text in where clauses: "10" sorts before
	 * "9".
	 */
	private String stationId;
	private String time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getXlName() {
		return xlName;
	}

	public void setXlName(String xlName) {
		this.xlName = xlName;
	}

	public String getRouteid() {
		return routeid;
	}

	public void setRouteid(String routeid) {
		this.routeid = routeid;
	}

	public String getOrigin_terminus() {
		return origin_terminus;
	}

	public void setOrigin_terminus(String origin_terminus) {
		this.origin_terminus = origin_terminus;
	}

	public String getDcxName() {
		return dcxName;
	}

	public void setDcxName(String dcxName) {
		this.dcxName = dcxName;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getJutxName() {
		return jutxName;
	}

	public void setJutxName(String jutxName) {
		this.jutxName = jutxName;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
