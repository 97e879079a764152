/*
 * A Kotlin alias naming Jackson's JsonInclude.Include inclusion rules.
 */
package support.util

import com.fasterxml.jackson.annotation.JsonInclude

typealias JsonIncludeType = JsonInclude.Include
