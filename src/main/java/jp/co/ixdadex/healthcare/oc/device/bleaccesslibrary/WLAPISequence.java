/*
 * Entry point, kept as one app-wide singleton, for four sequences: activation, equipment
 * registration, cancelling a registration and vital data upload. Each public entry validates its
 * arguments and refuses to start while the shared static sequenceOperation reports it is running.
 * Otherwise it builds a fresh operation via createInstance and injects the context, the server
 * request object, the version and, where needed, the peripheral communicator. It then calls
 * execute with the caller's callback. Invalid arguments throw IllegalArgumentException, while a
 * refusal because another sequence is running is reported through onFailure on a new thread;
 * interrupt and isRunningSequence act on the same shared field.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import android.content.Context;

/**
 * <p>表題: WLAPISequence</p>
 * <p>説明: ルートクラス
 * 主な機能は以下の4つ
 * - WLサーバーに対してアクティベートを行う
 * - 健康機器登録を行う
 * - 健康機器登録を取り消す
 * - 健康機器から取得したバイタルデータをWLサーバーにアップロードする</p>
 */
public class WLAPISequence {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static WLAPISequence instance = null;
    /**
     * Built once from the first context and handed to every operation this object starts.
     */
    private WLSequenceServerRequest wlServerRequest;
    private Context context;
    /**
     * Static, so only the most recently created operation is tracked; it stays set after that
     * operation finishes, and its isRunning result decides whether a new sequence may start.
     */
    private static WLSequenceOperation sequenceOperation = null;

    /**
     * コンストラクタ
     * コンストラクタは隠蔽する
     *
     * @param context コンテキスト
     */
    private WLAPISequence(Context context) {
        this.wlServerRequest = new WLSequenceServerRequest(context);
        this.context = context;
    }

    /**
     * 種別に対しての WLSequenceOperation を生成して返す
     *
     * @param sequenceType 種別
     * @return WLSequenceOpeartion
     */
    private WLSequenceOperation createInstance(WLEnumSequenceType sequenceType) {
        // Maps each of the four concrete sequence types to a new operation; any other value, such
        // as WLAPISequenceTypeAny, matches no case and yields null, which every caller checks
        // before use.
        WLSequenceOperation operation = null;

        WLUtilLogUtils.outputLog("WLAPISequence#createInstance start");
        switch (sequenceType) {
            case WLAPISequenceTypeActivate: operation = new WLSequenceActivate(); break;
            case WLAPISequenceTypeRegisterEquipment: operation = new WLSequenceRegisterEquipment(); break;
            case WLAPISequenceTypeVitalUpload: operation = new WLSequenceUploadVitalData(); break;
            case WLAPISequenceTypeCancelRegister: operation = new WLSequenceCancelRegister(); break;
        }
        return operation;
    }

    /**
     * WLAPISequence のシングルトン生成を行う
     *
     * @param context コンテキスト
     * @return WLAPISequence インスタンス
     */
    public static WLAPISequence getInstance(Context context) {
        // Only the first call's context is used; later calls return the existing instance whatever
        // context they pass, yet a null context is still rejected.
        WLUtilLogUtils.outputLog("WLAPISequence#getInstance start");
        if (null == context) {
            throw new IllegalArgumentException("context is null");
        }
        if (null == instance) {
            instance = new WLAPISequence(context);
        }

        WLUtilLogUtils.outputLog("WLAPISequence#getInstance end");
        return instance;
    }

    /**
     * sequenceOperation のゲッター
     *
     * @return sequenceOperation
     */
    static WLSequenceOperation getSequenceOperation() {
        return sequenceOperation;
    }

    /**
     * エラー発行(ローカル) ※排他
     *
     * @param progress 挙動種別
     * @param cb       Call Back 無名インスタンス
     */
    private void sequenceExclusiveError(final WLEnumProgressStateType progress, final WLAPISequenceCallbackAdapter cb) {
        WLUtilLogUtils.outputLog("sequenceExclusiveError start");
        // onFailure runs on a new thread rather than on the caller's, and the operation already
        // running is left untouched.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                WLUtilLogUtils.outputLog("Another Thread Running");
                // 既存スレッド実行中
                cb.onFailure(progress, new WLAPIException(WLEnumErrorType.WLAPIErrorAnotherThreadRunningType,
                        "Another Thread Running"));
            }
        });
        thread.start();
    }

    /**
     * アクティベート
     *
     * @param login_id ログインID
     * @param pw       パスワード
     * @param callback コールバック
     */
    public void activate(String login_id, String pw, WLAPISequenceCallbackAdapter callback) {
        WLUtilLogUtils.outputLog("WLAPISequence#activate start");
        if (login_id == null) {
            throw new IllegalArgumentException("id is null");
        }
        if (pw == null) {
            throw new IllegalArgumentException("pw is null");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback is null");
        }
        // Checks run in the order null, length, then characters, so an id like "a!" fails on
        // length (2 < 4) before its '!' is examined; the id must be 4 to 16 characters and the
        // password 8 to 20.
        if ((login_id.length() < 4) || (16 < login_id.length()))
            throw new IllegalArgumentException("id is invalid length");
        if ((pw.length() < 8) || (20 < pw.length()))
            throw new IllegalArgumentException("pw is invalid length");
        // The id allows ASCII letters, digits, underscore, hyphen, '@' and '.'; the password
        // allows only ASCII letters and digits, so "pass word1" is rejected for its space.
        if (!login_id.matches("^[0-9a-zA-Z_\\-@\\.]+$"))
            throw new IllegalArgumentException("id has illegal character");
        if (!pw.matches("^[0-9a-zA-Z]+$"))
            throw new IllegalArgumentException("pw has illegal character");

        // A running sequence of any type blocks a new one; the caller gets onFailure with the
        // start-activate progress state, and sequenceOperation is not replaced.
        if (this.isRunningSequence(WLEnumSequenceType.WLAPISequenceTypeAny)) {
            sequenceExclusiveError(WLEnumProgressStateType.WLAPIProgressStartActivateType, callback);
            return;
        }

        // The new operation replaces the shared field before it runs, so isRunningSequence and
        // interrupt see it from here on; the cast below holds because createInstance returns a
        // WLSequenceActivate for this type.
        sequenceOperation = this.createInstance(WLEnumSequenceType.WLAPISequenceTypeActivate);
        if (sequenceOperation != null) {
            // All setters, including the account, run before execute, which receives the caller's
            // callback.
            sequenceOperation.setContext(context);
            sequenceOperation.setWlServerRequest(this.wlServerRequest);
            sequenceOperation.setWlVersion(WLAPIEquipment.getVersion());
            ((WLSequenceActivate) sequenceOperation).setAccount(login_id, pw);

            WLUtilLogUtils.outputLog("WLAPISequence#activate execute");

            sequenceOperation.execute(callback);
        }
    }

    /**
     * 機器登録取消し
     *
     * @param wlapiPeripheralCommunicator WLAPIPeripheralCommunicator
     * @param callback                    コールバック
     */
    public void cancelRegisterEquipment(WLAPIPeripheralCommunicator wlapiPeripheralCommunicator, WLAPISequenceCallbackAdapter callback) {
        WLUtilLogUtils.outputLog("WLAPISequence#cancelRegisterEquipment start");
        if (wlapiPeripheralCommunicator == null) {
            throw new IllegalArgumentException("wlapiPeripheralCommunicator is null");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback is null");
        }

        if (this.isRunningSequence(WLEnumSequenceType.WLAPISequenceTypeAny)) {
            sequenceExclusiveError(WLEnumProgressStateType.WLAPIProgressStartCancelRegisterEquipmentType, callback);
            return;
        }

        // Unlike activate, this operation gets the peripheral communicator and no account or
        // register mode.
        sequenceOperation = this.createInstance(WLEnumSequenceType.WLAPISequenceTypeCancelRegister);
        if (sequenceOperation != null) {
            sequenceOperation.setContext(context);
            sequenceOperation.setPeripheralCommunicator(wlapiPeripheralCommunicator);
            sequenceOperation.setWlServerRequest(this.wlServerRequest);
            sequenceOperation.setWlVersion(WLAPIEquipment.getVersion());

            WLUtilLogUtils.outputLog("WLAPISequence#cancelRegisterEquipment execute");

            sequenceOperation.execute(callback);
        }
    }

    /**
     * 中断
     */
    public void interrupt() {
        WLUtilLogUtils.outputLog("WLAPISequence#interupt start");
        // Does nothing when no operation has been created or the last one is no longer running;
        // otherwise it asks that operation to cancel with the user-interrupt reason.
        if (WLAPISequence.sequenceOperation != null) {
            if (WLAPISequence.sequenceOperation.isRunning()) {
                // ユーザー中断を理由にキャンセルを呼び出す
                WLAPISequence.sequenceOperation.interruptWithReasonType(
                        WLEnumCancelReasonType.WLAPICancelByUserInterruptType);
            }
        }
    }

    /**
     * 処理種別の実行状況確認
     *
     * @param sequenceType 種別
     * @return true:実行中、false:停止中
     */
    public boolean isRunningSequence(WLEnumSequenceType sequenceType) {
        WLUtilLogUtils.outputLog("WLAPISequence#isRunningSequence start");
        // A null type throws, whereas a type that does not match the stored operation returns
        // false.
        if (sequenceType == null) {
            throw new IllegalArgumentException("invalid sequenceType");
        }

        boolean result = false;
        WLSequenceOperation sequence;

        // E.g. while an upload is running, asking about WLAPISequenceTypeActivate fails the cast
        // and yields false, while WLAPISequenceTypeAny yields true; before any operation exists
        // every type yields false.
        try {
            // 種別が一致しない場合は ClassCastException となり false を返す
            if (sequenceType == WLEnumSequenceType.WLAPISequenceTypeAny) {
                //どの処理が実行されているか
                if (WLAPISequence.sequenceOperation == null) {
                    return result;
                }
                //処理が実行されている
                sequence = WLAPISequence.sequenceOperation;
                result = sequence.isRunning();
            } else if (sequenceType == WLEnumSequenceType.WLAPISequenceTypeActivate) {
                //アクティベート処理
                if (WLAPISequence.sequenceOperation == null) {
                    return result;
                }
                //処理が実行されている
                sequence = (WLSequenceActivate) WLAPISequence.sequenceOperation;
                result = sequence.isRunning();
            } else if (sequenceType == WLEnumSequenceType.WLAPISequenceTypeRegisterEquipment) {
                //機器登録処理
                if (WLAPISequence.sequenceOperation == null) {
                    return result;
                }
                //処理が実行されている
                sequence = (WLSequenceRegisterEquipment) WLAPISequence.sequenceOperation;
                result = sequence.isRunning();
            } else if (sequenceType == WLEnumSequenceType.WLAPISequenceTypeVitalUpload) {
                //バイタルデータアップロード処理
                if (WLAPISequence.sequenceOperation == null) {
                    return result;
                }
                //処理が実行されている
                sequence = (WLSequenceUploadVitalData) WLAPISequence.sequenceOperation;
                result = sequence.isRunning();
            } else if (sequenceType == WLEnumSequenceType.WLAPISequenceTypeCancelRegister) {
                // 健康機器登録取消し
                if (WLAPISequence.sequenceOperation == null) {
                    return result;
                }
                //処理が実行されている
                sequence = (WLSequenceCancelRegister) WLAPISequence.sequenceOperation;
                result = sequence.isRunning();
            }
        } catch (ClassCastException e) {
            WLUtilLogUtils.outputLog("ClassCastException:" + e);
        }
        // Stays false when the type matches none of the branches or the cast failed.
        return result;
    }

    /**
     * 機器登録
     *
     * @param registerMode                機器登録モード
     * @param wlapiPeripheralCommunicator 通信用コミュニケータ
     * @param callback                    コールバック
     */
    public void registerEquipment(WLEnumRegisterModeType registerMode, WLAPIPeripheralCommunicator wlapiPeripheralCommunicator, WLAPISequenceCallbackAdapter callback) {
        WLUtilLogUtils.outputLog("WLAPISequence#registerEquipment start");
        if (registerMode == null) {
            throw new IllegalArgumentException("invalid registerMode");
        }
        if (wlapiPeripheralCommunicator == null) {
            throw new IllegalArgumentException("wlapiPeripheralCommunicator is null");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback is null");
        }

        // Same exclusivity rule as the other entry points: any running sequence refuses this one
        // with the start-register progress state.
        if (this.isRunningSequence(WLEnumSequenceType.WLAPISequenceTypeAny)) {
            WLUtilLogUtils.outputLog("WLEnumProgressStateType.WLAPIProgressStartRegisterEquipmentType");
            sequenceExclusiveError(WLEnumProgressStateType.WLAPIProgressStartRegisterEquipmentType, callback);
            return;
        }

        sequenceOperation = this.createInstance(WLEnumSequenceType.WLAPISequenceTypeRegisterEquipment);
        if (sequenceOperation != null) {
            sequenceOperation.setContext(context);
            // Besides the communicator, this operation gets the register mode and the
            // communicator's local name, read from WLEquipmentBase's table before execute.
            sequenceOperation.setRegisterMode(registerMode);
            WLUtilLogUtils.outputLog("wlapiPeripheralCommunicator.getName:" + wlapiPeripheralCommunicator.getName());
            sequenceOperation.setLocalName(wlapiPeripheralCommunicator.getName());
            sequenceOperation.setPeripheralCommunicator(wlapiPeripheralCommunicator);
            sequenceOperation.setWlServerRequest(this.wlServerRequest);
            sequenceOperation.setWlVersion(WLAPIEquipment.getVersion());

            WLUtilLogUtils.outputLog("WLAPISequence#registerEquipment execute");

            sequenceOperation.execute(callback);
        }
    }

    /**
     * バイタルデータアップロード
     *
     * @param wlapiPeripheralCommunicator 通信用コミュニケータ
     * @param callback                    コールバック
     */
    public void uploadVitalData(WLAPIPeripheralCommunicator wlapiPeripheralCommunicator, WLAPISequenceCallbackAdapter callback) {
        WLUtilLogUtils.outputLog("WLAPISequence#uploadVitalData start");
        if (wlapiPeripheralCommunicator == null) {
            throw new IllegalArgumentException("wlapiPeripheralCommunicator is null");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback is null");
        }

        // Refused with the start-vital-upload progress state if any sequence is running.
        if (this.isRunningSequence(WLEnumSequenceType.WLAPISequenceTypeAny)) {
            sequenceExclusiveError(WLEnumProgressStateType.WLAPIProgressStartVitalUploadType, callback);
            return;
        }

        sequenceOperation = this.createInstance(WLEnumSequenceType.WLAPISequenceTypeVitalUpload);
        if (sequenceOperation != null) {
            sequenceOperation.setContext(context);
            // Configured like cancelRegisterEquipment with context, communicator, server request
            // and version, then executed with the caller's callback.
            sequenceOperation.setPeripheralCommunicator(wlapiPeripheralCommunicator);
            sequenceOperation.setWlServerRequest(this.wlServerRequest);
            sequenceOperation.setWlVersion(WLAPIEquipment.getVersion());

            WLUtilLogUtils.outputLog("WLAPISequence#uploadVitalData execute");

            sequenceOperation.execute(callback);
        }
    }
}
