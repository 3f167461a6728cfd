package jp.co.belnovan.android.watashimove2.storage;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The Interface DatabaseField.
 * データベースフィールド
 * Database Field
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface DatabaseField {

	/**
	 * Id.
	 *
	 * @return true, if the field is the id
	 */
	boolean id() default false;

	/**
	 * Autoincrement.
	 *
	 * @return true, if the field is auto-incremented
	 */
	boolean autoincrement() default false;

	/**
	 * Column name.
	 *
	 * @return the string
	 */
	String columnName() default "";
}
