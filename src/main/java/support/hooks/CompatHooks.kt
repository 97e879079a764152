package support.hooks

/**
 * 兼容工具类实现的钩子接口。
 */
interface CompatHooks
