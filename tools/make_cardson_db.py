#!/usr/bin/env python3
"""Makes src/main/res/raw/cardson, the database the app bundles (DBTool.copyDatabase copies it to cardson.db).

The tables are those db/DatabaseHelper creates with ORMLite (database version 18); the rows are the guest member
(Constant.GUEST_MOBILE), the shop types and areas of stubs/server/resources/stub-seed.json, and the data-config
versions that BaseDataUpgradeService compares. Run from the project root: python3 tools/make_cardson_db.py
"""
import json, os, sqlite3

OUT = 'src/main/res/raw/cardson'
SEED = 'stubs/server/resources/stub-seed.json'

SCHEMA = """
CREATE TABLE `searchhistory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `searchContent` VARCHAR , `searchTime` VARCHAR , `memberId` INTEGER );
CREATE TABLE `favouriteshop` (`id` BIGINT , `memberId` INTEGER , `shopId` INTEGER , `shopName` VARCHAR , `storeType` VARCHAR , `pic` VARCHAR , `briefDesc` VARCHAR , `description` VARCHAR , `latitude` DOUBLE PRECISION , `longitude` DOUBLE PRECISION , `distance` DOUBLE PRECISION , `supervisionMode` VARCHAR , `commentLevel` DOUBLE PRECISION , PRIMARY KEY (`id`) );
CREATE TABLE `favouritemarketcard` (`id` BIGINT , `cardLogoPrefix` VARCHAR , `cardId` BIGINT , `cardRemainingMoney` DOUBLE PRECISION , `cardRemainingTimes` INTEGER , `cardDateLimit` VARCHAR , `sellerId` INTEGER , `sellerName` VARCHAR , `cardPreferentialContent` VARCHAR , `cardUsedShop` VARCHAR , `memberId` INTEGER , `cardName` VARCHAR , `cardStatus` INTEGER , `cardNumber` VARCHAR , PRIMARY KEY (`id`) );
CREATE TABLE `payrecord` (`id` BIGINT , `orderId` BIGINT , `cardId` BIGINT , `cardName` VARCHAR , `cardNum` VARCHAR , `shopName` VARCHAR , `shopId` INTEGER , `shopCardID` INTEGER , `discount` VARCHAR , `orderNumber` VARCHAR , `dateLimit` VARCHAR , `createTime` VARCHAR , `payStatus` INTEGER , `payType` INTEGER , `forFriend` SMALLINT , `payMoney` DOUBLE PRECISION , `payTimes` INTEGER , `bMoney` DOUBLE PRECISION , `kMoney` DOUBLE PRECISION , `bTime` INTEGER , `kTime` INTEGER , `memberIsRead` INTEGER , `isComment` SMALLINT , `commentsID` INTEGER , `commentsStatus` INTEGER , PRIMARY KEY (`id`) );
CREATE TABLE `member` (`isAutoLogin` INTEGER , `memberId` INTEGER , `memberName` VARCHAR , `code` VARCHAR , `gesturePassword` VARCHAR DEFAULT '' , `lastLoginTime` VARCHAR , `memberHeadPrefix` VARCHAR , `memberSex` VARCHAR , `memberBirthdayYear` VARCHAR , `memberBirthdayMonth` VARCHAR , `memberBitthdayDay` VARCHAR , `memberProvince` VARCHAR , `memberCity` VARCHAR , `memberEmail` VARCHAR , `memberCardCount` INTEGER , `memberTelphone` VARCHAR , `lastLoginCity` VARCHAR , `lastLoginArea` VARCHAR , `tabCardCircle` INTEGER , `tabFunctionCircleGift` INTEGER , `tabFunctionCircleReturn` INTEGER , `tabShopCircle` INTEGER , `tabFunctionCircle` INTEGER , `tabMarketCircle` INTEGER , `giftMoneyCircle` INTEGER , `userSelectedCity` VARCHAR , `userSelectedArea` VARCHAR , `giftMoney` DOUBLE PRECISION , `returnMoney` DOUBLE PRECISION , `returnCircle` INTEGER , `wifiShowImageFlag` INTEGER , `messageReminderFlag` INTEGER , `appVersionReminderFlag` INTEGER , `gesturePasswordNoMarkFlag` INTEGER , `gesturePasswordFirstFlag` INTEGER , `gesturePasswordUsedFlag` INTEGER , `editTime` VARCHAR , `payRecordMaxId` BIGINT , `messageMaxId` BIGINT , PRIMARY KEY (`memberId`) );
CREATE TABLE `membercard` (`upToDate` INTEGER , `soonDateLimit` INTEGER , `systemTime` VARCHAR , `messageCount` INTEGER , `cardId` BIGINT , `shops` VARCHAR , `allFriendCanSee` SMALLINT , `newCard` SMALLINT , `shopAddress` VARCHAR , `shopMobile` VARCHAR , `cardTypeID` INTEGER , `cardName` VARCHAR , `dateLimit` VARCHAR , `memberId` INTEGER , `longitude` DOUBLE PRECISION , `latitude` DOUBLE PRECISION , `pic` VARCHAR , `cardNumber` VARCHAR , `remainedMoney` DOUBLE PRECISION , `cardTime` INTEGER , `cardStatus` INTEGER , `discount` VARCHAR , `briefDesc` VARCHAR , `shopName` VARCHAR , `allPeopleCanSee` SMALLINT , `cardTypeName` VARCHAR , `canSeeMembers` VARCHAR , PRIMARY KEY (`cardId`) );
CREATE TABLE `deceiveinfo` (`id` BIGINT , `deceiveMemberId` INTEGER , `deceiveMemberHeadPrefix` VARCHAR , `deceiveSex` VARCHAR , `deceiveTelphone` VARCHAR , `memberId` INTEGER , `deceiveMemberName` VARCHAR , PRIMARY KEY (`id`) );
CREATE TABLE `message` (`id` BIGINT , `messageType` INTEGER , `messageTitle` VARCHAR , `messageIntroduct` VARCHAR , `messageContent` VARCHAR , `messageOwner` INTEGER , `mesageEnableClick` INTEGER , `messageReceiveTime` VARCHAR , `memberId` INTEGER , `isRead` INTEGER , `orderNumber` VARCHAR , `orderId` BIGINT , PRIMARY KEY (`id`) );
CREATE TABLE `recommendsecondcard` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `infoTitle` VARCHAR , `infoIntroduct` VARCHAR , `sellerPrice` DOUBLE PRECISION , `remainingMoney` DOUBLE PRECISION , `cardUsedShop` VARCHAR , `logoPrefix` VARCHAR , `cardDateLimit` VARCHAR , `latitude` DOUBLE PRECISION , `longitude` DOUBLE PRECISION , `distance` DOUBLE PRECISION , `logoFlag` INTEGER , `sellerId` INTEGER , `sellerTelphone` VARCHAR , `sellerName` VARCHAR , `shopId` INTEGER , `shopName` VARCHAR , `cardStatus` INTEGER , `cardName` VARCHAR , `shopTypeId` INTEGER , `urbanId` INTEGER , `cardRemainingTimes` INTEGER , `cardId` BIGINT , `cardNumber` VARCHAR );
CREATE TABLE `shoptype` (`shopTypeId` INTEGER , `shopTypeName` VARCHAR , `parentId` INTEGER , `shopOrder` INTEGER , `picUrl` VARCHAR , `pic` BLOB , `updateTime` VARCHAR , `isUsed` INTEGER , PRIMARY KEY (`shopTypeId`) );
CREATE TABLE `area` (`areaId` INTEGER , `areaName` VARCHAR , `parentId` INTEGER , `isUsed` INTEGER , `isHot` INTEGER , `areaOrder` INTEGER , `updateTime` VARCHAR , PRIMARY KEY (`areaId`) );
CREATE TABLE `maybelike` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `provinceId` INTEGER , `cityId` INTEGER , `memberId` INTEGER , `name` VARCHAR , `picJson` VARCHAR , `pic` VARCHAR , `discount` VARCHAR , `mustPayMoney` DOUBLE PRECISION , `shopCardId` INTEGER , `CommentNum` INTEGER , `limitCount` INTEGER , `distance` VARCHAR , `saleCount` INTEGER , `remained` VARCHAR , `originalPrice` DOUBLE PRECISION , `briefDesc` VARCHAR );
CREATE TABLE `shopimage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `imageId` BIGINT , `imageUrlPrefix` VARCHAR , `imageLocalPrefix` VARCHAR , `shopId` INTEGER );
CREATE TABLE `favouritecard` (`shopId` INTEGER , `pic` VARCHAR , `id` BIGINT , `cardName` VARCHAR , `discount` VARCHAR , `shops` VARCHAR , `shopCardId` INTEGER , `cardMoney` VARCHAR , `price` DOUBLE PRECISION , `memberCardId` VARCHAR , `briefDesc` VARCHAR , `latitude` DOUBLE PRECISION , `longitude` DOUBLE PRECISION , `cardTime` VARCHAR , `shopName` VARCHAR , `distance` DOUBLE PRECISION , `ShopCardStatus` INTEGER , `description` VARCHAR , `favoviteType` INTEGER , `memberId` INTEGER , `CommentNum` INTEGER , `originalPrice` DOUBLE PRECISION , PRIMARY KEY (`id`) );
CREATE TABLE `limitedaction` (`id` INTEGER , PRIMARY KEY (`id`) );
CREATE TABLE `messagebill` (`id` INTEGER , `memberId` INTEGER , `title` VARCHAR , `content` VARCHAR , `createTime` VARCHAR , `icon` VARCHAR , `pic` VARCHAR , `url` VARCHAR , `memberCardTradeLogId` INTEGER , `memberShopCardId` INTEGER , `payOrderId` INTEGER , `shopActionID` INTEGER , `shopId` INTEGER , `money` DOUBLE PRECISION , `status` INTEGER , `receiverIsRead` SMALLINT , `instalment` SMALLINT , `instalmentIsComplete` INTEGER , `isPayFail` INTEGER , `num` INTEGER , `isCode` INTEGER , `giftMoney` DOUBLE PRECISION , `cardStatus` INTEGER , PRIMARY KEY (`id`) );
CREATE TABLE `messagesystem` (`id` INTEGER , `memberId` INTEGER , `title` VARCHAR , `content` VARCHAR , `createTime` VARCHAR , `icon` VARCHAR , `url` VARCHAR , `memberCardTradeLogId` INTEGER , `memberShopCardId` INTEGER , `payOrderId` INTEGER , `shopActionId` INTEGER , `shopId` INTEGER , `receiverIsRead` INTEGER , `type` VARCHAR , PRIMARY KEY (`id`) );
CREATE TABLE `messagerecommend` (`id` INTEGER , `memberId` INTEGER , `title` VARCHAR , `content` VARCHAR , `createTime` VARCHAR , `icon` VARCHAR , `url` VARCHAR , `memberCardTradeLogId` INTEGER , `memberShopCardId` INTEGER , `payOrderId` INTEGER , `shopActionId` INTEGER , `shopId` INTEGER , `receiverIsRead` SMALLINT , `type` VARCHAR , PRIMARY KEY (`id`) );
CREATE TABLE `pushmessage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `messageType` VARCHAR , `detailType` VARCHAR , `title` VARCHAR , `content` VARCHAR , `className` VARCHAR , `url` VARCHAR , `subjectActionId` VARCHAR , `isappinstalled` VARCHAR , `shopCardId` VARCHAR , `webUrl` VARCHAR , `isRead` INTEGER );
CREATE TABLE `dataconfig` (`id` INTEGER , `dataType` VARCHAR , `versionLasted` VARCHAR , `updateTimeLasted` VARCHAR , PRIMARY KEY (`id`) );
"""

def main():
    seed = json.load(open(SEED, encoding='utf-8'))
    if os.path.exists(OUT):
        os.remove(OUT)
    db = sqlite3.connect(OUT)
    db.execute('CREATE TABLE android_metadata (locale TEXT)')
    db.execute("INSERT INTO android_metadata VALUES ('zh_CN')")
    db.executescript(SCHEMA)
    guest = [m for m in seed['members'] if m['Mobile'] == '17100000000'][0]
    db.execute('INSERT INTO member (memberId, memberName, code, memberTelphone, isAutoLogin, editTime, lastLoginTime, '
               'gesturePassword, tabCardCircle, tabFunctionCircleGift, tabFunctionCircleReturn, tabShopCircle, '
               'tabFunctionCircle, tabMarketCircle, giftMoneyCircle, returnCircle, giftMoney, returnMoney, '
               'wifiShowImageFlag, messageReminderFlag, appVersionReminderFlag, gesturePasswordNoMarkFlag, '
               'gesturePasswordFirstFlag, gesturePasswordUsedFlag, memberCardCount, payRecordMaxId, messageMaxId) '
               'VALUES (?, ?, ?, ?, 0, ?, ?, \'\', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0)',
               (guest['ID'], guest['Name'], guest['CheckCode'], guest['Mobile'], '2015-07-01 00:00:00',
                '2015-07-01 00:00:00'))
    for t in seed['shopTypes']:
        # the picture's last path segment names the bundled icon assets/shoptype/<segment>.189.png
        url = json.loads(t['Pic'])['HeadPic'].replace('{server}', '').rsplit('.', 1)[0]
        db.execute('INSERT INTO shoptype (shopTypeId, shopTypeName, parentId, shopOrder, picUrl, updateTime, isUsed) '
                   'VALUES (?, ?, ?, ?, ?, ?, ?)',
                   (t['ID'], t['Name'], t['ParentID'], t['OrderNum'], url, t['UpdateTime'], t['IsUse']))
    for a in seed['areas']:
        db.execute('INSERT INTO area (areaId, areaName, parentId, isUsed, isHot, areaOrder, updateTime) '
                   'VALUES (?, ?, ?, ?, ?, ?, ?)',
                   (a['ID'], a['AreaName'], a['ParentID'], a['IsUse'], a['IsHot'], a['OrderNum'], a['UpdateTime']))
    for i, kind in enumerate(('shoptype', 'area')):
        table = 'shopTypes' if kind == 'shoptype' else 'areas'
        newest = max(r['UpdateTime'] for r in seed[table])
        db.execute('INSERT INTO dataconfig (id, dataType, versionLasted, updateTimeLasted) VALUES (?, ?, ?, ?)',
                   (i + 1, kind, '1.0', newest))
    db.execute('PRAGMA user_version = 18')
    db.commit()
    db.close()

if __name__ == '__main__':
    main()
