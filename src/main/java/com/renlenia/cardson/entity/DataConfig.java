/*
 * Persists, through ORMLite, one row for each kind of base data, holding its local version string
 * and the server time from the last update. Only those two values have accessors.
 */
package com.renlenia.cardson.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * 存储在SQLite数据库中的基础数据版本，每种数据(dataType：shoptype、area)一行
 */
public class DataConfig {

	/**
	 * The caller sets this primary key; it is not generated. id and dataType have no accessors,
	 * but ORMLite reads and writes the annotated fields directly.
	 */
	@DatabaseField(id = true)
	private int id;

	@DatabaseField
	private String dataType;

	/**
	 * 本地数据的版本号，按float比较
	 */
	@DatabaseField
	private String versionLasted;

	/**
	 * 最后一次更新数据时服务器给的时间，下次请求时带上
	 */
	@DatabaseField
	private String updateTimeLasted;

	public String getVersionLasted() {
		return versionLasted;
	}

	public void setVersionLasted(String versionLasted) {
		this.versionLasted = versionLasted;
	}

	public String getUpdateTimeLasted() {
		return updateTimeLasted;
	}

	public void setUpdateTimeLasted(String updateTimeLasted) {
		this.updateTimeLasted = updateTimeLasted;
	}
}
