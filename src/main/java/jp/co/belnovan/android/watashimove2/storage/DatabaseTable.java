/*
 * Runtime-retained marker for a stored table class, read by reflection in
 * WmContentModel.getTypeName.
 */
package jp.co.belnovan.android.watashimove2.storage;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The Interface DatabaseTable.
 * データベーステーブル
 * Database Table
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface DatabaseTable {
	// Left empty, the table name becomes the lowercased simple class name.
	String tableName() default "";
}
