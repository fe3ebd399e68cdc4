package com.zennenor.android.rasmobile.setting

import kotlin.jvm.internal.Ref

// 파일에서 읽은 각 줄을 이어 붙인다
class DataAppender(val f_rm3Data: Ref.ObjectRef<String>):
    Function1<String, Unit> {

    override fun invoke(line: String) {
        f_rm3Data.element =
            f_rm3Data.element + line
    }

}
