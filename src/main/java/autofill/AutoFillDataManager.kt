/*
 * Keeps in-memory copies of the saved passwords, credit cards and personal info from
 * BrowserDatabase in three StateFlows, each guarded by its own Mutex. Read paths call ensureLoaded
 * first, which fills each empty list from the database, running the three loads concurrently.
 * Writes launch on a background scope, change the database under that list's mutex, then publish a
 * new list. getAutoFillIdentifyData classifies a field value through AutoFillHelper and turns
 * matching records into AutoFillEntity suggestions, with passwords limited to the current tab's
 * domain. The update methods return before their work runs, so a read made right after one may
 * still see the old list.
 */
package autofill

import app.browser.BrowserDatabase
import app.entity.CreditCardEntity
import app.entity.PersonalInfoEntity
import app.entity.UrlPasswordEntity
import app.search.WebViewManager
import autofill.AutoFillHelper.FieldType
import com.prisario.browser.autofill.entity.AutoFillEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object AutoFillDataManager {
    @Volatile
    private var loaded = false

    /**
     * Only this object writes the private states; observers get the read-only flows and receive
     * each whole new list.
     */
    private val urlPasswordState = MutableStateFlow<List<UrlPasswordEntity>>(emptyList())
    val urlPasswordFlow: StateFlow<List<UrlPasswordEntity>> = urlPasswordState.asStateFlow()

    private val creditCardState = MutableStateFlow<List<CreditCardEntity>>(emptyList())
    val creditCardFlow: StateFlow<List<CreditCardEntity>> = creditCardState.asStateFlow()

    private val personalInfoState = MutableStateFlow<List<PersonalInfoEntity>>(emptyList())
    val personalInfoFlow: StateFlow<List<PersonalInfoEntity>> = personalInfoState.asStateFlow()

    /**
     * One lock per list, so work on one kind of record never waits on another kind. Every write to
     * a list in this object happens while holding that list's lock.
     */
    private val urlPasswordMutex = Mutex()
    private val creditCardMutex = Mutex()
    private val personalInfoMutex = Mutex()

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later updates can still
     * run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Loads only while the list is empty, so an empty table is read again each time this runs. It
     * is called only from ensureLoaded, under urlPasswordMutex.
     */
    private suspend fun loadUrlPasswordsOnce() {
        if (urlPasswordState.value.isEmpty()) {
            withContext(Dispatchers.IO) {
                urlPasswordState.value = BrowserDatabase.getInstance().passwords
            }
        }
    }

    private suspend fun loadCreditCardsOnce() {
        if (creditCardState.value.isEmpty()) {
            withContext(Dispatchers.IO) {
                creditCardState.value = BrowserDatabase.getInstance().creditCards
            }
        }
    }

    private suspend fun loadPersonalInfosOnce() {
        if (personalInfoState.value.isEmpty()) {
            withContext(Dispatchers.IO) {
                personalInfoState.value = BrowserDatabase.getInstance().personalInfos
            }
        }
    }

    /**
     * Applies inserts, then updates, then deletes, and then replaces the whole list with a fresh
     * database read instead of patching it in memory. Empty arguments skip their database call.
     */
    fun updateUrlPasswordDb(
        addedItems: List<UrlPasswordEntity>,
        modifiedItems: List<UrlPasswordEntity>,
        deletedItems: List<Long>
    ) {
        scope.launch {
            urlPasswordMutex.withLock {
                if (addedItems.isNotEmpty()) {
                    BrowserDatabase.getInstance().insertPasswords(addedItems)
                }
                if (modifiedItems.isNotEmpty()) {
                    BrowserDatabase.getInstance().updatePasswords(modifiedItems)
                }
                if (deletedItems.isNotEmpty()) {
                    BrowserDatabase.getInstance().deletePasswords(deletedItems)
                }
                urlPasswordState.value = BrowserDatabase.getInstance().passwords

            }
        }
    }

    /**
     * Patches the cached list instead of rereading it. On an update, the entry with the same id is
     * replaced; if no entry has that id, the database is still updated but the list is republished
     * unchanged. On an insert, a returned id of -1 adds nothing. Example: an insert returning 7
     * sets data.id to 7 and appends the card.
     */
    fun updateCreditCardDb(isNew: Boolean, data: CreditCardEntity) {
        scope.launch {
            creditCardMutex.withLock {
                val current = creditCardState.value.toMutableList()
                if (!isNew) {
                    BrowserDatabase.getInstance().updateCreditCard(data)
                    val index = current.indexOfFirst { it.id == data.id }
                    if (index != -1) current[index] = data
                } else {
                    val newId = BrowserDatabase.getInstance().insertCreditCard(data)
                    if (newId != -1L) {
                        // Mutates the caller's object, so the caller's reference carries the new
                        // id afterwards.
                        data.id = newId
                        current.add(data)
                    }
                }
                creditCardState.value = current
            }
        }
    }

    /**
     * Same flow as updateCreditCardDb, applied to personal info under its own lock.
     */
    fun updatePersonalInfoDb(isNew: Boolean, data: PersonalInfoEntity) {
        scope.launch {
            personalInfoMutex.withLock {
                val current = personalInfoState.value.toMutableList()
                if (!isNew) {
                    BrowserDatabase.getInstance().updatePersonalInfo(data)
                    val index = current.indexOfFirst { it.id == data.id }
                    if (index != -1) current[index] = data
                } else {
                    val newId = BrowserDatabase.getInstance().insertPersonalInfo(data)
                    if (newId != -1L) {
                        data.id = newId
                        current.add(data)
                    }
                }
                personalInfoState.value = current
            }
        }
    }

    fun deleteCreditCardDb(data: CreditCardEntity) {
        scope.launch {
            creditCardMutex.withLock {
                BrowserDatabase.getInstance().deleteCreditCard(data)
                val current = creditCardState.value.toMutableList()
                // remove drops the first element equal to data by the entity's equals. If none
                // matches, the list is republished as it was.
                current.remove(data)
                creditCardState.value = current
            }
        }
    }

    fun deletePersonalInfoDb(data: PersonalInfoEntity) {
        scope.launch {
            personalInfoMutex.withLock {
                BrowserDatabase.getInstance().deletePersonalInfo(data)
                val current = personalInfoState.value.toMutableList()
                current.remove(data)
                personalInfoState.value = current
            }
        }
    }

    /**
     * 确保数据已加载（仅首次执行）
     */
    suspend fun ensureLoaded() {
        if (loaded) return

        // 并发加载
        coroutineScope {
            launch { urlPasswordMutex.withLock() {
                loadUrlPasswordsOnce()
            } }
            launch { creditCardMutex.withLock() { loadCreditCardsOnce() }
            }
            launch { personalInfoMutex.withLock() {
                loadPersonalInfosOnce()
            } }
        }
        loaded = true
    }

    /**
     * 主要入口：根据字段值查询自动填充数据
     */
    suspend fun getAutoFillIdentifyData(fieldValue: String): List<AutoFillEntity> {
        ensureLoaded()

        return withContext(Dispatchers.Default) {
            // A null field type from matchFieldType ends in an empty list.
            AutoFillHelper.INSTANCE.matchFieldType(fieldValue)?.let { fieldType ->
                when (fieldType) {
                    // When no saved login matches the current domain, a username field falls back
                    // to phone suggestions followed by email suggestions from personal info.
                    FieldType.USERNAME -> {
                        val res = getUrlPasswordDataList(fieldType)
                        res.ifEmpty {
                            getPersonalInfoDataList(
                                FieldType.PHONE
                            ) + getPersonalInfoDataList(
                                FieldType.EMAIL
                            )
                        }
                    }

                    FieldType.PASSWORD -> getUrlPasswordDataList(fieldType)
                    FieldType.CREDIT_CARD_NAME, FieldType.CREDIT_CARD_NUMBER -> getCreditCardDataList(
                        fieldType
                    )

                    // Saved usernames for this domain that AutoFillHelper accepts as emails come
                    // first, followed by every non-blank personal-info email.
                    FieldType.EMAIL -> getUrlPasswordDataList(FieldType.USERNAME)
                        .filter { AutoFillHelper.INSTANCE.isValidValue(FieldType.EMAIL, it.fillTitle) } + getPersonalInfoDataList(
                        FieldType.EMAIL
                    )

                    FieldType.NAME, FieldType.LASTNAME, FieldType.PHONE, FieldType.ADDRESS, FieldType.COMPANY -> getPersonalInfoDataList(
                        fieldType
                    )
                }
            } ?: run {
                emptyList()
            }
        }
    }

    suspend fun getCreditCardDataList(): List<CreditCardEntity> {
        ensureLoaded()
        // Returns the current snapshot. The lock only makes the read wait for a write already in
        // progress.
        return creditCardMutex.withLock { creditCardState.value }
    }

    suspend fun getPersonalInfoDataList(): List<PersonalInfoEntity> {
        ensureLoaded()
        return personalInfoMutex.withLock { personalInfoState.value }
    }

    suspend fun getUrlPasswordDataList(): List<UrlPasswordEntity> {
        ensureLoaded()
        return urlPasswordMutex.withLock { urlPasswordState.value }
    }

    /**
     * 查询URL密码数据
     */
    private suspend fun getUrlPasswordDataList(fieldType: FieldType): List<AutoFillEntity> {
        return withContext(Dispatchers.Default) {
            // The web view answers only on the main thread.
            val url = withContext(Dispatchers.Main) { WebViewManager.getInstance().currentTab?.url }
            if (url == null) { return@withContext emptyList()}

            val domain = AutoFillHelper.INSTANCE.toDomain(url) ?: AutoFillHelper.INSTANCE.extractHostFromUrl(url)
            urlPasswordMutex.withLock {
                urlPasswordState.value.filter { isSameDomain(it.url, domain) }
                    .map {
                        // The username is the title and the password is the fill value for both
                        // USERNAME and PASSWORD fields; fieldType only tags the suggestion.
                        AutoFillEntity(it.username, it.password, fieldType)
                    }
            }
        }
    }

    private fun isSameDomain(savedUrl: String, domain: String): Boolean {
        val savedDomain = AutoFillHelper.INSTANCE.toDomain(savedUrl) ?: AutoFillHelper.INSTANCE.extractHostFromUrl(savedUrl)
        // The comparison ignores case, so hosts that differ only in letter case count as the same
        // domain.
        return savedDomain.equals(domain, ignoreCase = true)
    }

    /**
     * 查询个人信息数据
     */
    private suspend fun getPersonalInfoDataList(fieldType: FieldType): List<AutoFillEntity> {
        return withContext(Dispatchers.Default) {
            personalInfoMutex.withLock {
                // Drops records whose field for this type is blank. Any other type keeps every
                // record, and those records get empty title and value.
                personalInfoState.value.filter {
                    when (fieldType) {
                        FieldType.NAME -> it.name.isNotBlank()
                        FieldType.LASTNAME -> it.lastname.isNotBlank()
                        FieldType.PHONE -> it.phone.isNotBlank()

                        FieldType.EMAIL -> it.email.isNotBlank()
                        FieldType.ADDRESS -> it.address.isNotBlank()
                        FieldType.COMPANY -> it.company.isNotBlank()
                        else -> {
                            true
                        }
                    }
                }.map {
                    AutoFillEntity(
                        when (fieldType) {
                            // Only NAME uses different fields: fullName as the shown title and
                            // name as the filled value. Every other type uses the same field for
                            // both.
                            FieldType.NAME -> it.fullName
                            FieldType.LASTNAME -> it.lastname
                            FieldType.PHONE -> it.phone
                            FieldType.EMAIL -> it.email
                            FieldType.ADDRESS -> it.address
                            FieldType.COMPANY -> it.company
                            else -> ""
                        },
                        when (fieldType) {
                            FieldType.NAME -> it.name
                            FieldType.LASTNAME -> it.lastname
                            FieldType.PHONE -> it.phone
                            FieldType.EMAIL -> it.email
                            FieldType.ADDRESS -> it.address
                            FieldType.COMPANY -> it.company
                            else -> ""
                        }, fieldType
                    )
                }
            }
        }
    }

    /**
     * 查询信用卡数据
     */
    private suspend fun getCreditCardDataList(fieldType: FieldType): List<AutoFillEntity> {
        return withContext(Dispatchers.Default) {
            creditCardMutex.withLock {
                // Lists every saved card without filtering. The title is always formattedNumber,
                // and the filled value is the card name or the number depending on the field type.
                creditCardState.value.map {
                    AutoFillEntity(
                        it.formattedNumber,
                        when (fieldType) {
                            FieldType.CREDIT_CARD_NAME -> {
                                it.creditCardName
                            }

                            FieldType.CREDIT_CARD_NUMBER -> {
                                it.creditCardNumber
                            }

                            else -> {
                                ""
                            }
                        }, fieldType
                    )
                }
            }
        }
    }
}
