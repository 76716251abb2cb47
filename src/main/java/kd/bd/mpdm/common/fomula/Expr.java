/*
 * Turns a formula string into a tree of TokenNode objects and evaluates it against an ExprContext.
 * The constructor tokenizes with Lexer and passes the list to parseTokens, which walks it once
 * with a few cursors and stacks and calls itself on the tokens inside each bracket pair,
 * square-bracket group or return clause. Finished sub-trees re-enter a token list as
 * PlaceHoldToken. The root serves execute and toString, and the lexer is kept so its tokens can be
 * rescanned for columns.
 */
package kd.bd.mpdm.common.fomula;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

import kd.bd.mpdm.common.fomula.enums.TokenType;
import kd.bd.mpdm.common.fomula.node.IFTokenNode;
import kd.bd.mpdm.common.fomula.node.TokenNode;
import kd.bd.mpdm.common.fomula.token.ConstToken;
import kd.bd.mpdm.common.fomula.token.OperatorToken;
import kd.bd.mpdm.common.fomula.token.PlaceHoldToken;

public class Expr {

    /**
     * Null when parsing yields no node, for example for an empty or all-space string;
     * isWellFormatted reports this, and execute needs it non-null.
     */
    private TokenNode root;
    private Lexer lexer;

    /**
     * Replaced on every getAwaredColumns call, which is synchronized because it reassigns this
     * shared field before filling it.
     */
    private HashSet<String> awaredCols;

    /**
     * A ParseException from the lexer or the parser propagates, so a built Expr has always
     * finished parsing, though root can still be null.
     */
    public Expr(String exprStr) throws ParseException {
        lexer = new Lexer(exprStr);
        root = parseTokens(lexer.parse());
    }

    public boolean isWellFormatted() {
        return root != null;
    }

    public synchronized HashSet<String> getAwaredColumns() {
        awaredCols = new HashSet<>();
        for (IToken token : lexer.getTokens()) {
            if (token.getType() == TokenType.COLUMN) {
                // split matches '@' literally here; element 1 is the text between the first and
                // second '@', so a token whose string form is '@qty' adds 'qty'.
                String[] tmp = token.toString().split(FormulaConstants.PREFIX_COLUMN);
                awaredCols.add(tmp[1]);
            }
        }
        return awaredCols;
    }

    public TokenNode getRootTokenNode() {
        return root;
    }

    /**
     * <p>
     * 公式解析思路：栈(逻辑计算单元)与单元链表(算式单元).<br>
     * 规则：<br>
     * -括号内的字符串先提取为子算式，再把子算式当作一个单元与其他部分组成更大的子算式.<br>
     * -根据运算符优先级重组子算式.<br>
     * -"return"后面以';'结束的部分解析为子算式并保存.<br>
     * </p>
     */
    private TokenNode parseTokens(List<IToken> tokens) throws ParseException {
        // Holds nodes between '(' and ')': while it is non-empty most token kinds are pushed here
        // instead of being linked, and ')' pops back to the matching '('.
        Stack<TokenNode> bracketStack = new Stack<>();
        // 数组[]栈
        Stack<TokenNode> middleBracketStack = new Stack<>();
        Stack<IFTokenNode> logicStack = new Stack<>();

        TokenNode operatorNode = null;// 算式单元(子算式)
        // Pending value not yet under an operator, or a comma-separated list grown with
        // addOperand.
        TokenNode operandNode = null;
        // Newest and/or node; an earlier full connector becomes its left child, so chains group
        // from the left.
        TokenNode connectNode = null;// 连接算式链
        // Non-null from a RETURN token to the next ';', which sends tokens to returnSubTokens.
        TokenNode returnNode = null; // return 算式链表
        IFTokenNode ifNode = null;

        List<IToken> returnSubTokens = new ArrayList<>(0); // 保存return子语句

        for (IToken token : tokens) {
            
            TokenNode node = new TokenNode(token);

            if (returnNode != null) {
                // 遇到return直接解析后面的部分
                if (token.getType() != TokenType.SEMICOLON) {
                    returnSubTokens.add(token);
                    continue;
                } else {
                    // The captured tokens are parsed on their own, so 'return 1+2;' hangs the tree
                    // for 1+2 on the right of the return node.
                    TokenNode ret = parseTokens(returnSubTokens);
                    
                    // With more than one captured token, the first and last are also added at the
                    // front and back of the parsed node's token list; then ';' is appended in
                    // every case.
                    if(returnSubTokens.size()>1) {
                        ret.addFirst(returnSubTokens.get(0));  
                        ret.addOperand(returnSubTokens.get(returnSubTokens.size()-1));
                    }
                   
                    ret.addOperand(new ConstToken(";", TokenType.SEMICOLON));
                    
                    returnNode.setRight(ret);
                    returnNode = null;
                    
                    returnSubTokens = new ArrayList<>(0);
                    continue;
                }
            }

            // Part1:括号之间的所有Token组成一个子算式，记为Token(Bracket Node)
            // 中括号[]内的所有Token也组成一个子算式，记为Token(Bracket Node),但优先级高于括号
            if (!middleBracketStack.isEmpty() && token.getType() != TokenType.RIGHTMIDDLEBRACKET) {
                // Every token up to ']' is pushed here, a nested '[' included, so the switch below
                // never sees it.
                middleBracketStack.push(node);
                continue;
            }

            // 节点单元分类
            // 1.括号
            // 2.数组[]
            // 3.IF
            // 4.ELSE(与IF成对出现)
            // 5.运算符
            // 6.连接词
            // 7.属性
            // 8.常量
            switch (token.getType()) {

                case LEFTBRACKET:
                    bracketStack.push(node);
                    break;

                case RIGHTBRACKET:

                    // The first pop takes the last token before ')'; the loop then pops back to
                    // the '(' node, prepending each entry so the sub-list keeps source order.
                    TokenNode top = bracketStack.pop();

                    List<IToken> subTokens = new ArrayList<>();

                    if (top.isSingleTokenNode()) {
                        subTokens.add(0, top.getFirst());
                    }
                    // Bracket Node
                    else {
                        // Nodes that are not single-token nodes travel as a PlaceHoldToken so the
                        // recursive call reuses them whole.
                        subTokens.add(0, new PlaceHoldToken(top));
                    }
                    // 获取括号内的所有子单元Token
                    while (true) {
                        top = bracketStack.pop();

                        if (top.isBracketNode()) {
                            subTokens.add(0, new PlaceHoldToken(top));
                            continue;
                        }

                        if (top.getFirst().getType() == TokenType.LEFTBRACKET) {
                            break;
                        } else if (top.isSingleTokenNode()) {
                            subTokens.add(0, top.getFirst());
                        } else {
                            subTokens.add(0, new PlaceHoldToken(top));
                        }
                    }

                    // Example: for '(1+2)*3' the tokens 1, +, 2 are re-parsed into a '+' tree and
                    // wrapped; with the stack empty and nothing else open it becomes operandNode,
                    // which '*' then takes as its left child before 3 fills the right.
                    node = new TokenNode(parseTokens(subTokens));

                    // 存在IF逻辑节点时,将子算式作为其逻辑条件
                    if (!bracketStack.isEmpty()) {
                        // 括号未闭合,继续入栈
                        bracketStack.push(node);
                    } else if (ifNode != null) {
                        // While an IF is open, each closed outer bracket becomes its condition,
                        // ahead of any operator or connector.
                        ifNode.setLogicNode(node);
                    } else if (operatorNode != null && !operatorNode.isFull()) {
                        operatorNode.setChild(node);
                    } else if (connectNode != null) {
                        connectNode.setRight(node);
                    } else if (operandNode == null) {
                        operandNode = node;
                    }

                    break;

                // 属性获取符 .#
                case ATTRIBUTEFETCHER:
                    if (!bracketStack.isEmpty())
                        bracketStack.push(node);
                    else {
                        operandNode = node;
                        if (operatorNode != null && !operatorNode.isFull())
                            operatorNode.setChild(operandNode);
                    }
                    break;

                case OPERATOR:
                    
                    if (!bracketStack.isEmpty())
                        bracketStack.push(node);
                    else {
                       
                        if (operatorNode == null) {
                            operatorNode = node;
                        }
                        
                        if(!operatorNode.isFull()) {
                            // The first operator takes the pending operand as its left child;
                            // clearing the pending slot lets the next value fill the right.
                            operatorNode.setChild(operandNode);
                            operandNode = null;
                        }
                        
                        else {
                            // Precedence is the OperatorType ordinal, and a larger ordinal binds
                            // tighter. In "a + b * c", '*' takes b as its left child and becomes
                            // the right child of '+'. c then fills '*'. An operator of lower or
                            // equal precedence takes the whole tree built so far as its left child.
                            if (((OperatorToken) node.getFirst()).getOperatorType().ordinal() > ((OperatorToken) operatorNode
                                .getFirst()).getOperatorType().ordinal()) {
                                // 后一个算式操作符优先级更高,插入到树的较低层
                                node.setLeft(operatorNode.getRight());
                                operatorNode.setRight(node);
                                operatorNode = node;
                            } else {
                                node.setLeft(operatorNode.getRoot());
                                operatorNode = node;
                            }

                        }
                        
                    }
                    break;

                case LEFTMIDDLEBRACKET:
                    if (middleBracketStack.isEmpty())
                        middleBracketStack.push(node);
                    break;

                case RIGHTMIDDLEBRACKET:

                    subTokens = new ArrayList<>();

                    while (true) {
                        // Pops back to the '[' node, prepending so the sub-list keeps source
                        // order; multi-token nodes travel as PlaceHoldToken.
                        top = middleBracketStack.pop();
                        if (top.isBracketNode()) {
                            subTokens.add(0, new PlaceHoldToken(top));
                            continue;
                        }

                        if (top.getFirst().getType() == TokenType.LEFTMIDDLEBRACKET) {
                            break;
                        } else if (top.isSingleTokenNode()) {
                            subTokens.add(0, top.getFirst());
                        } else {
                            subTokens.add(0, new PlaceHoldToken(top));
                        }
                    }

                    operandNode = parseTokens(subTokens);
                    operandNode.setMiddleBracketNode(true);

                    // 如果存在 [ Token Node [ -> 入栈,等待此次Token Node的返回值. 否则忽略.
                    if (!middleBracketStack.isEmpty()) {
                        // An outer '[' is still open, so this group is pushed back to become one
                        // element of it.
                        middleBracketStack.push(operandNode);
                    }

                    // 插入到算式最高层
                    if (operatorNode != null && !operatorNode.isFull()) {
                        // The group also fills an open operator slot, such as the right side of a
                        // comparison.
                        operatorNode.setChild(operandNode);
                    }

                    break;

                // or,and
                case CONNECT:
                    if (!bracketStack.isEmpty())
                        bracketStack.push(node);
                    else {
                        // The first connector adopts the current operator tree, or else the
                        // pending operand, as its left side.
                        if (connectNode == null) {
                            connectNode = node;
                        }
                       
                        if (!connectNode.isFull()) {
                            if (operatorNode != null) {
                                connectNode.setChild(operatorNode.getRoot());
                            } else if (operandNode != null) {
                                connectNode.setChild(operandNode);
                            }
                        }
                        
                        // Example: in '1=1 and 2=2 or 3=3', 'and' takes 1=1 as its left; at 'or'
                        // it takes 2=2 as its right and is full, so 'or' takes 'and' as its left;
                        // 3=3 is set as the right of 'or' after the loop.
                        if (connectNode.isFull()) {
                            node.setLeft(connectNode);
                            connectNode = node;
                        }
                        operatorNode = operandNode = null;
                    }
                    break;

                case CONST:
                case NUMBER:

                    if (!bracketStack.isEmpty())
                        bracketStack.push(node);
                    else {

                        if (operandNode == null) {
                            operandNode = node;
                        } else {
                            // After a comma the value joins the list, so '(1,2)' re-parses into
                            // one operand node holding 1, ',' and 2; otherwise the new value
                            // replaces the pending one.
                            if (operandNode.getLast().getType() == TokenType.COMMA)
                                operandNode.addOperand(node.getFirst());
                            else
                                operandNode = node;
                        }

                        if (operatorNode != null && !operatorNode.isFull())
                            operatorNode.setChild(operandNode);
                    }

                    break;

                // 变长参数函数
                case COMMA:

                    if (!bracketStack.isEmpty()) {

                        // A pending operand is pushed ahead of the comma so it is collected into
                        // the bracket group in order.
                        if (token.getType() == TokenType.COMMA && operandNode != null) {
                            bracketStack.push(operandNode);
                            operandNode = null;
                        }

                        bracketStack.push(node);
                    } else {
                        if (operandNode == null) {
                            operandNode = node;
                        } else {
                            operandNode.addOperand(node.getFirst());
                        }
                    }
                    break;

                case PLACEHOLD:
                    // A placeholder carries a sub-tree parsed by a recursive call; it goes to the
                    // first open slot: operator, then connector, then an empty operand.
                    PlaceHoldToken tmp = (PlaceHoldToken) node.getFirst();
                    node = tmp.getNode();
                    if (operatorNode != null && !operatorNode.isFull()) {
                        operatorNode.setChild(node);
                    } else if (connectNode != null && !connectNode.isFull()) {
                        connectNode.setChild(node);
                    } else if (operandNode == null) {
                        operandNode = node;
                    } else if (operandNode.getLast().getType() == TokenType.COMMA) {
                        operandNode.addOperand(tmp);
                    }

                    break;

                case IF:

                    if (ifNode == null) {
                        ifNode = new IFTokenNode(token);
                    } else {
                        // IF嵌套
                        logicStack.push(ifNode);
                        IFTokenNode ifNode2 = new IFTokenNode(token);
                        ifNode.setChild(ifNode2);
                        ifNode = ifNode2;
                    }

                    break;

                case ELSE:
                    // ELSE adds no node; it only moves back to the parent when the current nested
                    // IF is full.
                    if (ifNode != null && ifNode.isFull() && !logicStack.isEmpty()) {
                        // 子逻辑已满,回退到父逻辑
                        ifNode = logicStack.pop();
                    }
                    break;

                case RETURN:
                    // Tokens after this up to ';' are captured at the top of the loop and never
                    // reach this switch.
                    returnNode = node;

                    if (returnSubTokens != null) {
                        returnSubTokens.clear();
                    }

                    if (ifNode != null) {
                        // Inside an IF the return node becomes one of its children; its right side
                        // is filled when ';' arrives.
                        ifNode.setChild(returnNode);
                    }
                    // 跳过到';'
                    break;

                default:
                    throw(new ParseException("unknown token type"));
            }
        }

        // With nested IFs the result is the bottom of logicStack, not the last IF. Otherwise a
        // trailing operator tree becomes the connector's right side.
        if (logicStack.isEmpty() && ifNode != null) {
            return ifNode;
        } else if (!logicStack.isEmpty()) {
            return logicStack.get(0);
        } else {
            if (connectNode != null && operatorNode != null) {
                connectNode.setRight(operatorNode.getRoot());
            }

            TokenNode resultNode;

            if (connectNode != null) {
                resultNode = connectNode.getRoot();
            } else if (operatorNode != null) {
                resultNode = operatorNode.getRoot();
            } else {
                // With no operator or connector, a lone value such as '5' is the result; an empty
                // token list gives null.
                resultNode = operandNode;
            }

            return resultNode;
        }
    }

    public Object execute(ExprContext ctx) {
        root.action(ctx);
        // Returns whatever root.action leaves on top of the context stack.
        return ctx.getStack().pop();
    }

    @Override
    public String toString() {
        return root.toString();
    }
}
