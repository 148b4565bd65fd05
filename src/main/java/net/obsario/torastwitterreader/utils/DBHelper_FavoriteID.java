package net.obsario.torastwitterreader.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * お気に入りユーザーIDを保存するデータベースのヘルパ
 */
public class DBHelper_FavoriteID extends SQLiteOpenHelper{
    /**
     * コンストラクタ。親のコンストラクタを呼び出す。データベースのバージョンは1
     * @param con コンテキスト(Activityなど)
     */
    public DBHelper_FavoriteID(Context con){
        // The file name is the generic "db" at version 1; raising the version runs onUpgrade,
        // which changes nothing.
        super(con,"db",null,1);
    }

    /**
     * お気に入りユーザーを保存するテーブルを作成する。
     * @param db 生成したデータベース
     */
    @Override
    public void onCreate(SQLiteDatabase db){
        // お気に入りユーザーテーブルを作成するSQL文の生成
        String sql = "create table if not exists favoriteid"
                + "(id text primary key"
                + ",name text"
                + ",imageurl text"
                + ",date text"
                + ")";
        // "if not exists" keeps this from failing if the table is already present in the file.
        db.execSQL(sql);
    }

    /**
     * データベースを更新する。
     * @param db 生成したデータベース
     * @param oldversion 古いバージョン
     * @param newversion 新しいバージョン
     */
    //バージョンが上がった場合に呼び出されるメソッド
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion){
        //バージョンが上がった場合にテーブル構造が変わる場合は
        //変更するSQLをここに記載する
    }
}
