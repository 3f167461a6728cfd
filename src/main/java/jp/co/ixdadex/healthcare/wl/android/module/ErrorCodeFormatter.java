/*
 * Builds a six-character error code from where a throwable was raised: a two-digit code looked up
 * in the class table for the top stack frame's class, followed by that frame's line number padded
 * to four digits. The code is logged before being returned.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

/**
 * エラーコード形式のフォーマット.
 */
final class ErrorCodeFormatter {
    /**
     * クラスコード対象配列.
     */
    private static final String[][] classCodes = {{FrameBuilder.class.getName(), "00"},
            {MemoryRequest.class.getName(), "01"}, {ByteUtils.class.getName(), "02"}, {Placeholder.class.getName(), "03"},
            {EquipmentBase.class.getName(), "04"}, {EquipmentException.class.getName(), "05"},
            {WLEquipment.class.getName(), "06"}, {ErrorCodeFormatter.class.getName(), "07"},
            {FelicaDataDownloader.class.getName(), "08"}, {DeviceException.class.getName(), "09"},
            {ServerConnection.class.getName(), "10"}, {ModuleError.class.getName(), "11"},
            {EmptyHolder.class.getName(), "12"}, {DeviceSettings2.class.getName(), "13"},
            {CodedException.class.getName(), "14"}, {WLNfcFDevImpl.class.getName(), "15"},
            {CommandConfig.class.getName(), "16"}, {ParamTable.class.getName(), "17"},
            {ResponseParser.class.getName(), "18"}, {ResponseException.class.getName(), "19"},
            {ValueBuffers.class.getName(), "20"}, {DeviceSettings.class.getName(), "21"},
            {ServerSyncClient.class.getName(), "22"}, {SequenceNotifier.class.getName(), "23"},
            {WLSequenceListener.class.getName(), "24"}, {JsonParams.class.getName(), "25"},
            {SpFileStorage.class.getName(), "26"}, {BasicSpStorage.class.getName(), "27"},
            {StorageException.class.getName(), "28"}, {UserSpStorage.class.getName(), "29"}, {null, "99"}};


    /**
     * 例外の発生箇所からエラーコードを取得.
     *
     * @param throwable 例外.
     *
     * @return エラーコード形式 (クラスコード2桁 + 行番号4桁).
     */
    static String getErrorCode(Throwable throwable) {

        StackTraceElement[] ste = throwable.getStackTrace();
        // 初期値
        String errorclass = "00";
        // クラス名を取得
        String className = null;
        int line = 0;
        if (ste.length > 0) {
            className = ste[0].getClassName();
            line = ste[0].getLineNumber();
        }
        // エラー行(数)を取り出す
        String errorline = Integer.toString(line);
        for (int i = 0, j = 4 - errorline.length(); i < j; ++i) {
            errorline = "0" + errorline;
        }
        // クラス名からエラーコードNoを取得
        for (int i = 0; i < classCodes.length; i++) {
            // The loop does not stop at a match, so a later duplicate entry would win. A null
            // className matches the final {null, "99"} entry, giving "990000" for an empty trace.
            // A class not in the table keeps "00".
            if (className == null ? classCodes[i][0] == null : className.equals(classCodes[i][0])) {
                errorclass = classCodes[i][1];
            }
        }
        LogHelper.log(ErrorCodeFormatter.class.getSimpleName() + ":エラーコード : " + errorclass + errorline);
        return errorclass + errorline;
    }
}
