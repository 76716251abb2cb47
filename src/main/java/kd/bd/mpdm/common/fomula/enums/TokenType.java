package kd.bd.mpdm.common.fomula.enums;

/**
 * COMMA pushes nothing when evaluated; TokenNode counts commas to group method arguments into one
 * array.
 */
public enum TokenType {
    // 字段
    COLUMN,
    // 参数
    FILTERPARAM,
    // 多行操作连接
    CONNECT,
    // 操作符
    OPERATOR,
    // 用一个属性抓取另一个属性
    ATTRIBUTEFETCHER,
    // 常量：数字、字符串
    CONST,
    // 数字
    NUMBER,
    // ','
    COMMA,
    // ';'
    SEMICOLON,
    // (
    LEFTBRACKET,
    // )
    RIGHTBRACKET,
    // [
    LEFTMIDDLEBRACKET,
    // ]
    RIGHTMIDDLEBRACKET,
    // 占位
    PLACEHOLD,
    // IF
    IF,
    // ELSE
    ELSE,
    // RETURN
    RETURN,
    // 方法
    METHOD,
}
