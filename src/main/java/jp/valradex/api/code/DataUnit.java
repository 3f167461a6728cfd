package jp.valradex.api.code;

/**
 * データの単位(data_unit)。値は {@link jp.valradex.api.code.opal.DataUnit} と共通。
 */
public class DataUnit extends jp.valradex.api.code.opal.DataUnit {
}
