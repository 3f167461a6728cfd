/*
 * Maps annotated model classes to SQLite by reflection: it builds CREATE and DROP SQL from public
 * fields carrying DatabaseField, turns objects into ContentValues for writes, and rebuilds objects
 * from ContentValues or from a Cursor row for reads. Writing and reading share getColumnName and
 * getColumnType, so a field gets the same column name and storage type in the schema, on insert
 * and on load. Dates are stored as whole seconds and multiplied back to milliseconds. Other
 * non-scalar values are Java-serialized into BLOBs, with an extra INTEGER column for the nested
 * object's id when its class has an id field. All members are static and keep no state.
 */
package jp.co.belnovan.android.watashimove2.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.common.base.Optional;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import jp.co.belnovan.android.watashimove2.util.Logger;

public class WmContract {

    private static final String TAG = "WmContract";

    /**
     * 秒をミリ秒に変換する為の定数
     */
    private static final int UNIX_TIME = 1000;

    /**
     * byte[] を Object に変換.
     * @param bytes バイト
     * @return NULLable オブジェクト
     */
    public static Optional<Object> byteToObject(final byte[] bytes) {
        // Any deserialization failure is logged and leaves object null, so the caller gets absent
        // rather than an exception.
        Object object = null;

        if (bytes == null) {
            return Optional.absent();
        }
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            ObjectInputStream objectInputStream = new ObjectInputStream(
                    byteArrayInputStream);
            object = objectInputStream.readObject();

            objectInputStream.close();
            byteArrayInputStream.close();
        } catch (StreamCorruptedException e) {
            Logger.logErrorDetail(TAG, "[StreamCorruptedException]" + e.getMessage(), e);
        } catch (IOException e) {
            Logger.logErrorDetail(TAG, "[IOException]" + e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            Logger.logErrorDetail(TAG, "[ClassNotFoundException]" + e.getMessage(), e);
        }
        // The result is also absent when the stream itself holds a serialized null.
        return Optional.fromNullable(object);
    }

    /**
     * テーブルの作成を行う .
     * @param contentModel 表現するObjectModel
     * @return 作成を行うテーブルのSQL
     */
    public static Optional<String> createTable(final WmContentModel contentModel) {
        // This flags whether any annotated field was seen. Without it, a class with no such field
        // would yield the broken statement "CREATE TABLE X )" after the trim below, so absent is
        // returned instead.
        boolean exist = false;

        StringBuilder sb = new StringBuilder()
            .append("CREATE TABLE ")
            .append(contentModel.getTypeName())
            .append(" (");

        // 対象 object のフィールドから @DatabaseField が付いているか.
        for (Field field : contentModel.getType().getFields()) {
            // isDatabaseField gives zero or one annotation, so this inner loop runs only for
            // annotated fields.
            for (DatabaseField databaseField : isDatabaseField(field).asSet()) {
                // カラム名の生成
                String columnName = getColumnName(field, databaseField);
                // カラムタイプの設定
                String columnType = getColumnType(field).toString();

                // getColumnName maps any id field to "_id". For example, an annotated Long id with
                // autoincrement becomes "_id INTEGER PRIMARY KEY AUTOINCREMENT".
                if (columnName.equals("_id")) {
                    columnType += " PRIMARY KEY";
                }
                if (databaseField.autoincrement()) {
                    columnType += " AUTOINCREMENT";
                }
                // 自身の blob 型のカラムの前に clsID の行を追加する
                if (columnType.equals(ColumnType.BLOB.toString())) {
                    for (String clsID : getBlobIdName(field.getType()).asSet()) {
                        sb.append(clsID)
                            .append(" ")
                            .append(ColumnType.INTEGER)
                            .append(",");
                    }
                }
                exist = true;
                sb.append(columnName)
                    .append(" ")
                    .append(columnType)
                    .append(",");
            }
        }

        // id を含めた 属性 が1つ以上あれば有効とする.
        if (!exist) {
            return Optional.absent();
        }

        // Removes the trailing comma left by the last column before the closing parenthesis.
        String sql = sb.substring(0, sb.length() - 1);
        sql += ")";
        return Optional.fromNullable(sql);
    }

    /**
     * テーブルの削除を行う.
     * @param contentModel 削除するテーブルのモデル
     * @return 削除を行うテーブルのSQL
     */
    public static String dropTable(final WmContentModel contentModel) {
        // The table name is the model's type name, the same one createTable uses, so the two
        // statements address the same table.
        return "DROP TABLE IF EXISTS " + contentModel.getTypeName();
    }

    /**
     * Blob型クラスの id カラム名の所得.
     * @param clazz 対象クラス
     * @return NULLable id カラム名
     */
    private static Optional<String> getBlobIdName(final Class<?> clazz) {
        // Only the first public field marked as id is used, and its name does not matter: the
        // column is always the class simple name plus "_id".
        for (Field field : clazz.getFields()) {
            for (DatabaseField databaseField : isDatabaseField(field).asSet()) {
                if (databaseField.id() == true) {
                    return Optional.fromNullable(clazz.getSimpleName() + "_id");
                }
            }
        }

        return Optional.absent();
    }

    /**
     * カラム名取得.
     * @param field field
     * @param databaseField databaseField
     * @return カラム名
     */
    private static String getColumnName(final Field field, final DatabaseField databaseField) {
        // An id field is always "_id", even when the annotation also gives a columnName.
        if (databaseField.id()) {
            return "_id";
        }

        // カラム名の生成.
        String columnName = databaseField.columnName();
        // A null or empty columnName falls back to the Java field name, so a field "userName" with
        // no columnName maps to column "userName".
        if (TextUtils.isEmpty(columnName)) {
            columnName = field.getName();
        }
        return columnName;
    }

    /**
     * Typeの振り分け.
     * @param field field
     * @return ColumnType型
     */
    private static ColumnType getColumnType(final Field field) {
        ColumnType columnType = ColumnType.NULL;
        try {
            // Comparisons use the exact class, so only boxed wrappers match. A primitive int or
            // long field, or a subclass of Date, falls through to BLOB. NULL is returned only when
            // an exception is caught.
            Class<?> clazz = field.getType();
            // プリミティブ
            if (clazz == Integer.class || clazz == Long.class
                    || clazz == Byte.class || clazz == Boolean.class) {
                columnType = ColumnType.INTEGER;
            } else if (clazz == Date.class) {
                columnType = ColumnType.DATE;
            } else if (clazz == Float.class || clazz == Double.class) {
                columnType = ColumnType.REAL;
            } else if (clazz == String.class || clazz.isEnum()) {
                // Enums are stored as text and read back by Enum.valueOf in getEnumFromString.
                columnType = ColumnType.TEXT;
            } else {
                columnType = ColumnType.BLOB;
            }
        } catch (Exception e) {
            // 変数からクラスタイプの所得失敗.
            Logger.logWarning(TAG, e.getLocalizedMessage());
        }
        return columnType;
    }

    /**
     * ContentValue取得.
     * @param object 変換対象
     * @return NULLable ContentValues
     */
    public static Optional<ContentValues> getContentValues(final Object object) {
        // A null object throws NullPointerException here, before any Optional is built.
        Class<?> clazz = object.getClass();

        ContentValues values = new ContentValues();

        try {
            // Walks only fields declared by the runtime class itself, not inherited ones. putField
            // skips any field without the annotation.
            for (final Field field : clazz.getDeclaredFields()) {
                putField(values, field, object);
            }
        } catch (IllegalAccessException e) {
            Logger.logWarning(TAG, "[IllegalAccessException]" + e.getMessage());
            // One failing field discards the whole result, so the caller gets absent rather than a
            // partial set of columns.
            values = null;
        } catch (IllegalArgumentException e) {
            Logger.logWarning(TAG, "[IllegalArgumentException]" + e.getMessage());
            values = null;
        }

        return Optional.fromNullable(values);
    }

    /**
     * ContentValue array取得.
     * @param <T> 実装クラス
     * @param tableList list
     * @return NULLable ContentValuesArray
     */
    public static <T> Optional<ContentValues[]> getContentValuesArray(final List<T> tableList) {
        // Slots are filled in list order. At the first element whose conversion is absent, the
        // method returns absent, so a partly filled array is never returned. For example, with
        // three objects where the second fails, absent comes back after only slot 0 is set.
        ContentValues[] values = new ContentValues[tableList.size()];
        int count = 0;
        for (Object object : tableList) {
            for (ContentValues value : getContentValues(object).asSet()) {
                values[count] = value;
            }
            // The slot starts as null and is written only when getContentValues is present, so
            // null here means that element failed.
            if (values[count] == null) {
                return Optional.absent();
            }
            count++;
        }
        return Optional.of(values);
    }

    /**
     * 文字列を Enum型に変換.<br/>
     * 前後の空白を取る<br/>
     * 大文字小文字の区別はする.
     * @param clazz 変換する enumclass
     * @param value 文字列
     * @param <T> 所得する型
     * @return nullable enum
     */
    private static <T extends Enum<T>> T getEnumFromString(
            final Class<T> clazz, final String value) {
        if (clazz == null) {
            return null;
        }
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // Enum.valueOf is case-sensitive and throws IllegalArgumentException when no constant
        // matches. For example, " RED " finds RED but "red" throws.
        return Enum.valueOf(clazz, value.trim());
    }

    /**
     * 対象のidを所得する.
     * @param object 検索object
     * @return id
     */
    private static Optional<Long> getIdByObject(final Object object) {
        // 対象 object のフィールドから @DatabaseField が付いているか.
        Long id = null;
        // If several public fields are marked as id, the last one read wins. A non-Long id value
        // fails the cast and is logged, leaving null.
        for (Field field : object.getClass().getFields()) {
            for (DatabaseField databaseField : isDatabaseField(field).asSet()) {
                if (databaseField.id() == true) {
                    try {
                        id = (Long) field.get(object);
                    } catch (Exception e) {
                        Logger.logWarning(TAG, e.getMessage());
                        id = null;
                    }
                }
            }
        }
        return Optional.fromNullable(id);
    }

    /**
     * ContentValue array取得.
     * @param <T> 実装クラス
     * @param tableList list
     * @return NULLable ContentValuesArray
     */
    public static <T> Optional<ContentValues[]> getNotificationContentValuesArray(
            final List<T> tableList) {
        // Same steps as getContentValuesArray: slots in list order, and absent as soon as one
        // element cannot be converted.
        ContentValues[] values = new ContentValues[tableList.size()];
        int count = 0;
        for (Object object : tableList) {
            for (ContentValues value : getContentValues(object).asSet()) {
                values[count] = value;
            }
            if (values[count] == null) {
                return Optional.absent();
            }
            count++;
        }
        return Optional.of(values);
    }

    /**
     * オブジェクト所得.
     * @param contentValues 変換対象
     * @param clazz クラスタイプ
     * @param <T> 実装クラス
     * @return NULLable object
     */
    public static <T> Optional<T> getObject(final ContentValues contentValues,
            final Class<T> clazz) {
        T object = null;
        try {
            // Needs an accessible no-argument constructor. Failure is caught below and gives
            // absent.
            object = clazz.newInstance();
            for (Field field : clazz.getFields()) {
                for (DatabaseField databaseField : isDatabaseField(field)
                        .asSet()) {
                    // カラム名の生成
                    String columnName = getColumnName(field, databaseField);
                    ColumnType columnType = getColumnType(field);

                    // A column missing from contentValues yields null. For DATE, the toString
                    // below then throws, which is caught, and the whole object becomes absent.
                    Object value = contentValues.get(columnName);
                    switch (columnType) {
                    case DATE:
                        // 取得データの日付反映.
                        Long date = Long.valueOf(value.toString());
                        // Seconds back to milliseconds: a stored 1700 becomes Date(1,700,000).
                        value = new Date(date * UNIX_TIME);
                        break;
                    case BLOB:
                        // The stored value must be a byte[] or the cast throws. Bytes that fail to
                        // deserialize set the field to null.
                        value = byteToObject((byte[]) value).orNull();
                        break;
                    default:
                        // Long, Double, String and other types pass through as stored, so their
                        // stored type must already fit the field or field.set throws, making the
                        // whole result absent.
                        value = convertValue(contentValues, columnName, field.getType());
                        break;
                    }
                    field.set(object, value);
                }
            }

        } catch (Exception e) {
            // オブジェクトへの変換失敗.
            Logger.logWarning(TAG, e.getLocalizedMessage());
            object = null;
        }
        return Optional.fromNullable(object);
    }

    /**
     * ContentValues の値をフィールドの型に変換.
     * @param contentValues 変換対象
     * @param columnName カラム名
     * @param type フィールドの型
     * @return nullable 値
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static Object convertValue(final ContentValues contentValues,
            final String columnName, final Class<?> type) {
        if (type == Integer.class) {
            return contentValues.getAsInteger(columnName);
        } else if (type == Byte.class) {
            return contentValues.getAsByte(columnName);
        } else if (type == Boolean.class) {
            return contentValues.getAsBoolean(columnName);
        } else if (type == Float.class) {
            return contentValues.getAsFloat(columnName);
        } else if (type.isEnum()) {
            // A raw Class is needed to satisfy the Enum bound of getEnumFromString when the type
            // is only known at run time.
            final Class enumClass = type;
            return getEnumFromString(enumClass, contentValues.getAsString(columnName));
        }
        return contentValues.get(columnName);
    }

    /**
     * カーソルの現在行からオブジェクト取得.
     * @param cursor cursor
     * @param clazz clazz
     * @param <T> 実装クラス
     * @return NULLable object
     */
    public static <T> Optional<T> getObject(final Cursor cursor, final Class<T> clazz) {
        T object = null;

        try {
            object = clazz.newInstance();
            for (Field field : clazz.getFields()) {
                for (DatabaseField databaseField : isDatabaseField(field).asSet()) {
                    // カラム名の生成
                    int columnIndex = cursor.getColumnIndex(
                            getColumnName(field, databaseField));

                    // A column not in the cursor's projection is skipped, so the field keeps
                    // whatever value the no-argument constructor gave it.
                    if (columnIndex < 0) {
                        continue;
                    }

                    Class<?> clazz2 = field.getType();

                    Object value = null;
                    // SQL NULL is checked first, so a null DATE or BLOB never reaches the
                    // conversions below.
                    if (cursor.isNull(columnIndex)) {
                        value = null;
                    } else if (clazz2 == Integer.class) {
                        value = cursor.getInt(columnIndex);
                    } else if (clazz2 == Long.class) {
                        value = cursor.getLong(columnIndex);
                    } else if (clazz2 == Date.class) {
                        // 取得データの日付反映.
                        Long date = cursor.getLong(columnIndex);
                        // Seconds from the table become milliseconds, the inverse of putValue's
                        // division.
                        value = new Date(date * UNIX_TIME);
                    } else if (clazz2 == String.class) {
                        value = cursor.getString(columnIndex);
                    } else if (clazz2.isEnum()) {
                        @SuppressWarnings("rawtypes")
                        final Class enumClass = clazz2;
                        String myVal = cursor.getString(columnIndex);
                        value = getEnumFromString(enumClass, myVal);
                    } else if (clazz2 == Float.class) {
                        value = cursor.getFloat(columnIndex);
                    } else if (clazz2 == Double.class) {
                        value = cursor.getDouble(columnIndex);
                    } else if (clazz2 == Byte.class) {
                        // Narrows the stored int to a byte, keeping only its low 8 bits.
                        value = (byte) cursor.getInt(columnIndex);
                    } else if (clazz2 == Boolean.class) {
                        // Any non-zero integer reads as true, the inverse of putValue storing 1 or
                        // 0.
                        value = cursor.getInt(columnIndex) != 0;
                    } else {
                        // A BLOB that fails to deserialize leaves value null, so the field is set
                        // to null.
                        byte[] bytes = cursor.getBlob(columnIndex);
                        for (Object object2 : byteToObject(bytes).asSet()) {
                            value = object2;
                        }
                    }
                    field.set(object, value);
                }
            }

        } catch (InstantiationException e) {
            Logger.logWarning(TAG, "[InstantiationException]" + e.getMessage());
            object = null;
        } catch (IllegalAccessException e) {
            Logger.logWarning(TAG, "[IllegalAccessException]" + e.getMessage());
            object = null;
        }

        // 生成に失敗した場合は absent が返る.
        return Optional.fromNullable(object);
    }

    /**
     * database field has.
     * @param field 取得fieldオブジェクト
     * @return NULLable オブジェクト
     */
    private static Optional<DatabaseField> isDatabaseField(final Field field) {
        // getAnnotation returns null for an unannotated field, so this is absent. Callers loop
        // over asSet() to run zero or one time.
        return Optional.fromNullable((DatabaseField) field.getAnnotation(DatabaseField.class));
    }

    /**
     * Objectを byte[] に変換.
     * @param object 変換対象
     * @return バイト
     */
    private static Optional<byte[]> objectToBytes(final Object object) {
        byte[] ret = null;
        // A null input is absent without logging. Any IOException, including a
        // NotSerializableException for a class that is not Serializable, is logged and also gives
        // absent.
        if (object == null) {
            return Optional.absent();
        }

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                    byteArrayOutputStream);
            objectOutputStream.writeObject(object);
            ret = byteArrayOutputStream.toByteArray();
            objectOutputStream.close();
            byteArrayOutputStream.close();
        } catch (IOException e) {
            Logger.logErrorDetail(TAG, "[IOException]" + e.getMessage(), e);
        }
        return Optional.fromNullable(ret);
    }

    /**
     * 配置.
     * @param values ContentValue
     * @param field Field
     * @param object Object
     * @return values
     * @throws IllegalAccessException フィールドにアクセスできない場合
     */
    private static ContentValues putField(final ContentValues values,
            final Field field, final Object object) throws IllegalAccessException {
        // field.get throws IllegalAccessException for a non-public field. That exception
        // propagates to getContentValues, which then returns absent.
        for (DatabaseField databaseField : isDatabaseField(field).asSet()) {
            putValue(values, getColumnName(field, databaseField), getColumnType(field),
                    field.get(object));
        }
        return values;
    }

    /**
     * columnTypeに変換した値を配置.
     * @param values values
     * @param columnName columnName
     * @param columnType columnType
     * @param value value
     * @return values
     */
    private static ContentValues putValue(final ContentValues values, final String columnName,
            final ColumnType columnType, final Object value) {
        // A null field adds no key at all rather than a null entry.
        if (value == null) {
            return values;
        }

        switch (columnType) {
        case INTEGER:
            Long integer = null;
            if (value instanceof Boolean) {
                // Booleans become 1 or 0. Other values are parsed from their text, so Byte 5
                // becomes 5L. A value whose text does not parse throws NumberFormatException,
                // which getContentValues catches as IllegalArgumentException.
                integer = Boolean.TRUE.equals(value) ? (long) 1 : (long) 0;
            } else {
                integer = Long.valueOf(value.toString());
            }
            values.put(columnName, integer);
            break;
        case REAL:
            // Going through the string keeps the decimal text, so Float 0.1f is stored as 0.1, not
            // as the widened 0.10000000149011612.
            values.put(columnName, Double.valueOf(value.toString()));
            break;
        case TEXT:
            // For an enum this stores toString(), which is its constant name unless the enum
            // overrides it, and getEnumFromString reads that name back.
            values.put(columnName, value.toString());
            break;
        case DATE:
            // Integer division drops the sub-second part, so 1,699,999 ms is stored as 1699 and
            // reads back as 1,699,000 ms.
            values.put(columnName, ((Date) value).getTime() / UNIX_TIME);
            break;
        case BLOB:
            // Blob型の自身のID も保存しなおす
            for (String clsID : getBlobIdName(value.getClass()).asSet()) {
                for (Long id : getIdByObject(value).asSet()) {
                    values.put(clsID, id);
                }
            }
            // If serialization fails, the BLOB column is simply left out.
            for (byte[] bytes : objectToBytes(value).asSet()) {
                values.put(columnName, bytes);
            }
            break;
        case NULL:
            // NULL-typed fields, which come only from a failed type lookup, write nothing.
            break;
        }
        return values;
    }

    /**
     * Orderbyに入れるための型指定.
     */
    static public enum OrderType {
        /**
         * ASC.
         */
        ASC,
        /**
         * DESC.
         */
        DESC
    }

    /**
     * SQLiteColumnTypeを表現する.
     */
    static public enum ColumnType {
        /**
         * NULL.
         */
        NULL,
        /**
         * INTEGER.
         */
        INTEGER,
        /**
         * DATE.
         */
        DATE {
            // Date columns are declared as INTEGER in the schema, while the enum constant still
            // lets the code route them through the seconds conversion.
            @Override
            public String toString() {
                return "INTEGER";
            }
        },
        /**
         * REAL.
         */
        REAL,
        /**
         * TEXT.
         */
        TEXT,
        /**
         * BLOB.
         */
        BLOB
    }
}
