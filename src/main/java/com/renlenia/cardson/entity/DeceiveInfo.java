package com.renlenia.cardson.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * 存储在SQLite数据库中的受赠人信息表
 * DatabaseField可有多个属性
 *  1.generatedId：设置某字段为自增ID
 *  2.id：设置某字段为普通ID
 *  3.columnDefinition：定义column声明。
 *  4.canBeNull：设置某字段可以为空。
 *  5.foreign：设置某字段为外键。
 */
public class DeceiveInfo {
	
	/**
	 * The id is passed in by the caller, not generated. Two records with the same id map to the
	 * same row key. ORMLite builds rows through the package-private no-argument constructor.
	 */
	@DatabaseField(id = true)
	private long id;
	
	/**
	 * 受赠人Id
	 */
	@DatabaseField
	private int deceiveMemberId;
	
	/**
	 * 受赠人头像前缀
	 */
	@DatabaseField
	private String deceiveMemberHeadPrefix;
	
	/**
	 * 受赠人性别
	 */
	@DatabaseField
	private String deceiveSex;
	
	/**
	 * 受赠人手机号
	 */
	@DatabaseField
	private String deceiveTelphone;
	
	/**
	 * 赠卡人Id
	 */
	@DatabaseField
	private int memberId;
	
	/**
	 * 受赠人名字
	 */
	@DatabaseField
	private String deceiveMemberName;
	
	/**
	 * 注意：系统内部使用，ORM需要使用默认不带参数的构造函数
	 */
	DeceiveInfo() {
		
	}
	
	/**
	 * Class constructor
	 * @param id 受赠人信息id
	 * @param deceiveMemberId 受赠人Id
	 * @param deceiveMemberHeadPrefix 受赠人头像前缀
	 * @param deceiveSex 受赠人性别
	 * @param deceiveTelphone 受赠人手机号
	 * @param memberId 赠卡人Id
	 * @param deceiveMemberName 受赠人名字
	 */
	public DeceiveInfo(long id, int deceiveMemberId, String deceiveMemberHeadPrefix, String deceiveSex, String deceiveTelphone, int memberId, String deceiveMemberName) {
        // Sets every stored column. Three of the arguments are ints or a long next to one another,
        // so swapped values compile silently.
        this.id = id;
        this.deceiveMemberId = deceiveMemberId;
        this.deceiveMemberHeadPrefix = deceiveMemberHeadPrefix;
        this.deceiveSex = deceiveSex;
        this.deceiveTelphone = deceiveTelphone;
        this.memberId = memberId;
        this.deceiveMemberName = deceiveMemberName;
	}
}
