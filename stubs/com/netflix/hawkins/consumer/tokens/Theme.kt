// Stand-in for the Hawkins design system's themes (the one the SDK names).
package com.netflix.hawkins.consumer.tokens

enum class Theme { Light }
