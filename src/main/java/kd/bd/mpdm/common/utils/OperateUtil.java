/*
 * Builds operation options and turns an OperationResult into error text. getFullErrMsg joins three
 * kinds of text: the platform message, each error or validation message, and the interaction
 * context's simple message. getErrMsg caps that at 2000 characters, and getErrMsgX returns it only
 * for failed results. genErrorMsgMap spreads the same messages into a caller-owned map keyed by
 * each info's primary key. replaceNull keeps null messages out of all these strings.
 */
package kd.bd.mpdm.common.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.collections4.CollectionUtils;

public class OperateUtil {

	public static final Log logger = LogFactory.getLog(OperateUtil.class);

	/**
	 * 新建操作参数
	 */
	public static OperateOption createOperateOption() {
		OperateOption option = OperateOption.create();
		// All four variables are set as the string "true", since setVariableValue takes string
		// values here.
		option.setVariableValue("ignorewarn", String.valueOf(true));
		option.setVariableValue("ignoreinteraction", String.valueOf(true));
		option.setVariableValue("strictvalidation", String.valueOf(true));
		option.setVariableValue("ishasright", String.valueOf(true));
		return option;
	}

	/**
	 * 读取操作结果错误信息
	 */
	public static String getErrMsg(OperationResult operateResult) {
		String fullErrMsg = replaceNull(getFullErrMsg(operateResult));
		// Caps the text at 2000 characters: a 2500-character message keeps its first 2000, and a
		// 300-character one is returned whole. The result may be empty but is never null.
		int endIndex = Math.min(fullErrMsg.length(), 2000);
		return fullErrMsg.substring(0, endIndex);
	}

	/**
	 * 返回错误原因：仅操作失败才返回消息
	 */
	public static String getErrMsgX(OperationResult operateResult){
		if (!operateResult.isSuccess()){
			return getErrMsg(operateResult);
		}
		// A successful result yields an empty string even if it carries messages.
		return "";
	}

	/**
	 * 获取完整的错误信息
	 */
	public static String getFullErrMsg(OperationResult operateResult) {
		logger.info("getErrMsg:operateResult:{}", JSON.toJSONString(operateResult));
		StringBuilder sb = new StringBuilder();
		// 平台级别的提示放在前面
		sb.append(replaceNull(operateResult.getMessage()));
		List<IOperateInfo> allErrorOrValidateInfo = operateResult.getAllErrorOrValidateInfo();
		if (CollectionUtils.isNotEmpty(allErrorOrValidateInfo)) {
			for (IOperateInfo operateInfo : allErrorOrValidateInfo) {
				sb.append(replaceNull(operateInfo.getMessage()));
			}
		}
		InteractionContext interactionContext = operateResult.getInteractionContext();
		if (null != interactionContext) {
			sb.append(replaceNull(interactionContext.getSimpleMessage()));
		}
		// Pieces are joined without separators, so "Save failed" plus "Code is required" gives
		// "Save failedCode is required".
		String fullErrMsg = sb.toString();
		logger.info("fullErrMsg:{}", fullErrMsg);
		return fullErrMsg;
	}

	private static String replaceNull(String str) {
		return null == str ? "" : str;
	}

	/**
	 * 生成错误信息哈希表(主键 --> 错误信息集合)
	 *
	 * @param operateResult  操作结果
	 * @param idAndErrorMsg  错误信息映射表(主键 --> 错误信息)
	 */
	public static void genErrorMsgMap(OperationResult operateResult, Map<Object, StringBuilder> idAndErrorMsg) {
		// 平台级别的提示放在前面
		String allMsg = replaceNull(operateResult.getMessage());
		List<IOperateInfo> allErrorOrValidateInfo = operateResult.getAllErrorOrValidateInfo();
		if (CollectionUtils.isNotEmpty(allErrorOrValidateInfo)) {
			for (IOperateInfo operateInfo : allErrorOrValidateInfo) {
				Object id = operateInfo.getPkValue();
				String errMsg = replaceNull(operateInfo.getMessage());
				// An id already in the map gets only its own message appended, so the platform
				// message is added once per id, when its entry is first created.
				if (idAndErrorMsg.containsKey(id)) {
					if (!StringUtils.isEmpty(errMsg)) {
						idAndErrorMsg.get(id).append(errMsg);
					}
				} else {
					// A new id gets an entry only if there is some text: the platform message
					// first, then the info's message. With both empty no entry is made, so that id
					// stays absent from the map.
					if (!StringUtils.isEmpty(allMsg)) {
						idAndErrorMsg.put(id, new StringBuilder().append(allMsg));
						if (!StringUtils.isEmpty(errMsg)) {
							idAndErrorMsg.get(id).append(errMsg);
						}
					} else if (!StringUtils.isEmpty(errMsg)) {
						idAndErrorMsg.put(id, new StringBuilder().append(errMsg));
					}
				}
			}
		}

		InteractionContext interactionContext = operateResult.getInteractionContext();
		if (null != interactionContext) {
			String interactionContextMsg = replaceNull(interactionContext.getSimpleMessage());
			if (!StringUtils.isEmpty(interactionContextMsg)) {
				// The interaction message is appended to every entry, including entries the caller
				// put in the map before this call.
				for (Map.Entry<Object, StringBuilder> entry : idAndErrorMsg.entrySet()) {
					entry.getValue().append(interactionContextMsg);
				}
			}
		}
	}
}
