package com.zennenor.android.rasmobile.setting

import kotlin.jvm.internal.Ref

// 파일에서 읽은 각 줄을 이어 붙인다
class DataAppender(val text: Ref.ObjectRef<String>):
    Function1<String, Unit> {

    /**
     * forEachLine passes each line without its line terminator, so the joined text holds the whole
     * file with no line breaks.
     */
    override fun invoke(line: String) {
        text.element =
            text.element + line
    }

}
