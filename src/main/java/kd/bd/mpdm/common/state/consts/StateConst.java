package kd.bd.mpdm.common.state.consts;

/**
 * 状态规则相关常量的基类
 *
 */
public class StateConst {
}
