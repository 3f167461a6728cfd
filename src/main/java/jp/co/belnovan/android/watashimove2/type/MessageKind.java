/*
 * Six message kinds with no stored codes or labels of their own.
 */
package jp.co.belnovan.android.watashimove2.type;

public enum MessageKind {
  REQUEST,

  FOLLOW,

  COMMENT,

  SERVER,

  SERVICE,

  VERUP;
}
