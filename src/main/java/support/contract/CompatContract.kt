package support.contract

/**
 * 兼容工具类实现的契约接口。
 */
interface CompatContract
